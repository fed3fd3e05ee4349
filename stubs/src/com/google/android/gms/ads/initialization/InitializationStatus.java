package com.google.android.gms.ads.initialization;

/** Stand-in for the AdMob SDK: the state reported when initialising ends. */
public class InitializationStatus {
}
