package com.google.android.gms.ads;

/** Stand-in for the AdMob SDK: hears that a request failed. */
public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }
}
