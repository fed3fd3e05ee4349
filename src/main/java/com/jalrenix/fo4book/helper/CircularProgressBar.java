/*
 * Draws a progress ring with its percentage as text in a custom View. setProgress clamps the value
 * and the other setters restyle the two paints; each setter calls invalidate so that onDraw
 * repaints with the new state.
 */
package com.jalrenix.fo4book.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring that fills clockwise with the progress (0..100) and shows it as "N%" in the middle. */
public class CircularProgressBar extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress = 0;

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(8);
        ringPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        // Clamps to 0..100, so 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setProgressColor(int color) {
        ringPaint.setColor(color);
        invalidate();
    }

    public void setProgressWidth(int width) {
        ringPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the arc's path, so insetting by half its width keeps the whole
        // ring inside the view.
        float inset = ringPaint.getStrokeWidth() / 2;
        // Drawing uses the top-left square whose side is the shorter of width and height.
        float size = Math.min(getWidth(), getHeight());
        RectF ring = new RectF(inset, inset, size - inset, size - inset);
        // The arc starts at -90 degrees, the top, and sweeps clockwise; progress 25 gives a sweep
        // of 90 degrees.
        canvas.drawArc(ring, -90, 360f * progress / 100, false, ringPaint);
        textPaint.setTextSize(size / 4);
        // ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down until the text is vertically centred on size / 2.
        canvas.drawText(progress + "%", size / 2, size / 2 - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
