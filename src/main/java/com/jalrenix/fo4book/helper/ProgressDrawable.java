package com.jalrenix.fo4book.helper;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * An invisible progress image for Fresco: the image pipeline sets its level (0..10000) as the
 * load goes on, and each level is handed to the listener.
 */
public class ProgressDrawable extends Drawable {

    public interface Listener {
        void onProgress(int level);
    }

    private final Listener listener;

    public ProgressDrawable(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected boolean onLevelChange(int level) {
        listener.onProgress(level);
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }
}
