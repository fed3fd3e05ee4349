package com.jalrenix.fo4book;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.jalrenix.fo4book.helper.DatabaseHelper;
import com.jalrenix.fo4book.util.AppPreferences;

/**
 * The application: hands out the application Context, sets the default preferences and builds
 * the local database (tables and the bundled player and name files) at start, and starts Fresco
 * for the zoomable image viewer, its pipeline on Java memory and decoders (no native code).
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
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build());
    }
}
