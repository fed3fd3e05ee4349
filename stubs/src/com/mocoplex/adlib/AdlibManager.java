package com.mocoplex.adlib;

import android.app.Activity;

/**
 * Stand-in for the Adlib banner SDK, which cannot be had here: it keeps the lifecycle calls the
 * screens make and shows no ad.
 */
public class AdlibManager {
    public AdlibManager(String apiKey) {
    }

    public void onCreate(Activity activity) {
    }

    public void setAdsContainer(int containerId) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }
}
