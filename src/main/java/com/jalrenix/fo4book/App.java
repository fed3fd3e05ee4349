package com.jalrenix.fo4book;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.jalrenix.fo4book.helper.DatabaseHelper;
import com.jalrenix.fo4book.util.AppPreferences;

/**
 * The application: hands out the application Context, sets the default preferences and builds
 * the local database (tables and the bundled player and name files) at start, and starts Fresco
 * for the zoomable image viewer.
 */
public class App extends Application {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        AppPreferences.initDefaultPrefs();
        new DatabaseHelper().initialize();
        Fresco.initialize(this);
    }
}
