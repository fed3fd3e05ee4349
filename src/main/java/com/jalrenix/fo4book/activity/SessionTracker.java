package com.jalrenix.fo4book.activity;

import android.app.Activity;

/**
 * Remembers the screen the user came back to last; the team list reports itself on resume.
 */
class SessionTracker {
    private static String lastResumed;

    static void onResume(Activity activity) {
        lastResumed = activity.getClass().getSimpleName();
    }
}
