/*
 * Shows a WebView's full-screen custom view, such as HTML5 video, above the whole activity.
 * onShowCustomView wraps the view in a black container that it adds to the window's decor view,
 * and it switches the window to fullscreen, keep-screen-on and immersive system UI.
 * onHideCustomView removes the container, clears those flags, notifies the stored callback and
 * sets the orientation to follow the sensor. A non-null customView marks that a view is showing,
 * so a second show request is turned down at once.
 */
package com.jalrenix.fo4book.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

public class FullscreenChromeClient extends WebChromeClient {

    private Activity activity = null;
    /**
     * Callback from the last accepted show request; onHideCustomView calls it to tell the WebView
     * that the view is gone.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    private View customView;
    private FrameLayout fullscreenContainer;
    /**
     * One shared MATCH_PARENT params object, used both for the view inside the container and for
     * the container inside the decor view.
     */
    private static final FrameLayout.LayoutParams fullscreenParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    public FullscreenChromeClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * true sets the window flags and hides the status and navigation bars in immersive mode; false
     * clears the same flags and sets low-profile mode instead of restoring the earlier system UI
     * visibility.
     */
    private void setFullscreen(boolean fullscreen) {

        if (fullscreen) {
            android.view.WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            activity.getWindow().setAttributes(attrs);
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE);
        } else {
            android.view.WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            activity.getWindow().setAttributes(attrs);
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }


    }

    @Override
    public void onHideCustomView() {

        // Does nothing if no custom view is showing, so repeated hide calls are harmless.
        if(this.customView == null){
            return;
        }

        setFullscreen(false);

        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        decor.removeView(fullscreenContainer);

        this.fullscreenContainer = null;
        this.customView = null;
        // The callback is called only after the fields are cleared, so a new show request made
        // from inside the callback is accepted.
        this.customViewCallback.onCustomViewHidden();

        // Sets sensor orientation whatever the orientation was before the view was shown.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
        // Ignores requestedOrientation and handles the call like the two-argument form.
        onShowCustomView(view, callback);
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Only one custom view at a time: a new request is dismissed through its own callback.
        if (this.customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        int origOrientation = activity.getRequestedOrientation();
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        fullscreenContainer = new FullscreenContainer(activity);
        fullscreenContainer.addView(view, fullscreenParams);
        decor.addView(fullscreenContainer, fullscreenParams);
        this.customView = view;
        setFullscreen(true);
        this.customViewCallback = callback;
        super.onShowCustomView(view, callback);
    }

    /**
     * Black full-screen backing for the custom view. onTouchEvent returns true, so touches the
     * child does not use end here and never reach the views beneath.
     */
    private static class FullscreenContainer extends FrameLayout {

        public FullscreenContainer(Context context) {
            super(context);
            setBackgroundColor(ContextCompat.getColor(context, android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }
}
