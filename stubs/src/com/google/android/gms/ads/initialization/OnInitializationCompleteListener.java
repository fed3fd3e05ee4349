package com.google.android.gms.ads.initialization;

/** Stand-in for the AdMob SDK. */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
