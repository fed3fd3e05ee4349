/*
 * Wires an Adlib ad manager into the activity lifecycle for the screens that extend this class.
 * Subclasses call initAds2 from onCreate; it creates the manager, registers this activity and
 * targets the R.id.ads container. onPause, onResume and onDestroy then forward to the manager, so
 * initAds2 must run before them or they dereference a null field. Back navigation finishes with no
 * transition animation.
 */
package com.jalrenix.fo4book.activity;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.jalrenix.fo4book.R;
import com.mocoplex.adlib.AdlibManager;

public class BaseActivity extends AppCompatActivity {
    AdlibManager adManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        adManager.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        adManager.onResume(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        adManager.onDestroy(this);
        super.onDestroy();
    }

    protected void initAds2() {
        Log.d("basicActivity", "initAds()");
        adManager = new AdlibManager("YOUR_ADLIB_API_KEY");
        adManager.onCreate(this);
        adManager.setAdsContainer(R.id.ads);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);

        super.onBackPressed();
    }
}
