package com.jalrenix.fo4book;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalrenix.fo4book.util.AppPreferences;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Shared steps of the tests: the stub server, waiting for the app's network answers, a login. */
public final class TestSupport {
    private TestSupport() {
    }

    static {
        // Retrofit hands its answers to the main thread only on Android's own VM; here it runs on the JVM.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, TestSupport.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** Starts the stub server, and the content provider that gives Picasso its context, as Android does. */
    public static StubServer server() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        return StubServer.start();
    }

    /** Runs the main thread's queue until the condition holds (answers arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not reached");
    }

    /** Stores a login the way LoginActivity does after the server knows the user. */
    public static void login(String userId, String name) {
        AppPreferences.saveUserInfo(userId, name, "", "", "", userId);
    }
}
