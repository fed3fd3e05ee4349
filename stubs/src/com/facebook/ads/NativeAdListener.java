package com.facebook.ads;

/** Stand-in for the Audience Network SDK: the outcome of a native ad request. */
public interface NativeAdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);
}
