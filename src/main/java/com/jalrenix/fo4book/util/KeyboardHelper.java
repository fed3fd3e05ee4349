package com.jalrenix.fo4book.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

/**
 * Watches a window's visible height. When the soft keyboard opens or grows, the listener gets
 * the height it took, to scroll by; when the keyboard closes, hide() is called.
 */
public class KeyboardHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface Listener {
        void onKeyboardScroll(int scrollOffset);

        void hide();
    }

    private final View decorView;
    private final Listener listener;
    private int lastVisibleHeight = 0;

    public KeyboardHelper(Window window, Listener listener) {
        this.decorView = window.getDecorView();
        this.listener = listener;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        decorView.getWindowVisibleDisplayFrame(visible);
        int height = visible.height();
        if (lastVisibleHeight != 0 && height != lastVisibleHeight) {
            if (height < lastVisibleHeight) {
                listener.onKeyboardScroll(lastVisibleHeight - height);
            } else {
                listener.hide();
            }
        }
        lastVisibleHeight = height;
    }

    public void release() {
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
