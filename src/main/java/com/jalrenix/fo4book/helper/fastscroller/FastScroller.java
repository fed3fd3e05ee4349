/*
 * Draws a thumb on the right edge of a Host view and turns drags on it into scrolls. The host must
 * forward draw, onInterceptTouchEvent and onTouchEvent to it. A grab is caught on ACTION_DOWN in
 * onInterceptTouchEvent, which sets dragging. onTouchEvent then scrolls on each move and ends the
 * drag on up or cancel. The thumb's position and each scroll target come from getScrollPercent,
 * which is the offset's share of range minus extent.
 */
package com.jalrenix.fo4book.helper.fastscroller;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A draggable thumb on the right edge of a scrolling view. Dragging it scrolls the view in
 * proportion and reports each step, with the scrolled share of the content (1.0 at the end), to
 * the listeners.
 */
public class FastScroller {

    /**
     * onFastScrolled receives the truncated finger movement, the scroll actually applied in pixels
     * and the new share. Start fires on the grab and End on release or cancel.
     */
    public interface FastScrollListener {
        void onFastScrolled(View handle, FastScroller fastScroller, int touchDeltaY, int viewScrollDeltaY, float scrollPercent);

        void onFastScrollStart(View handle, FastScroller fastScroller);

        void onFastScrollEnd(View handle, FastScroller fastScroller);
    }

    /** What the thumb needs from the view it scrolls. */
    interface Host {
        /**
         * The scroll measures follow the meaning of View's computeVerticalScroll methods;
         * scrollable() takes range minus extent as the distance that can be scrolled.
         */
        int scrollRange();

        int scrollOffset();

        int scrollExtent();

        void scrollByY(int dy);
    }

    private final View view;
    private final Host host;
    private final List<FastScrollListener> listeners = new ArrayList<>();
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbWidth;
    private final float thumbHeight;
    /**
     * True from a grab until up or cancel; while it is set, both touch methods claim the events.
     */
    private boolean dragging = false;
    /**
     * Advanced only by whole pixels in onTouchEvent, so the fractional part of a move carries over
     * to the next one.
     */
    private float lastTouchY;

    FastScroller(View view, Host host) {
        this.view = view;
        this.host = host;
        // Converts dp to pixels; at density 3 the thumb measures 24 by 144 px.
        float density = view.getResources().getDisplayMetrics().density;
        thumbWidth = 8 * density;
        thumbHeight = 48 * density;
        thumbPaint.setColor(Color.argb(160, 120, 144, 156));
    }

    public void setFastScrollListener(FastScrollListener listener) {
        // Replaces every listener with this one; addFastScrollListener appends instead and allows
        // duplicates.
        listeners.clear();
        listeners.add(listener);
    }

    public void setOnFastScrollListener(FastScrollListener listener) {
        setFastScrollListener(listener);
    }

    public void addFastScrollListener(FastScrollListener listener) {
        listeners.add(listener);
    }

    private int scrollable() {
        return host.scrollRange() - host.scrollExtent();
    }

    /** The scrolled share of the content, 0 at the top and 1 at the end. */
    public float getScrollPercent() {
        int scrollable = scrollable();
        // With range 2000, extent 500 and offset 750 the share is 750 / 1500 = 0.5. Content that
        // fits the view gives 0.
        return scrollable <= 0 ? 0f : Math.min(1f, Math.max(0f, host.scrollOffset() / (float) scrollable));
    }

    private RectF thumbRect() {
        float track = view.getHeight() - thumbHeight;
        // With height 1000 and thumbHeight 144 the track is 856, so a share of 0.5 puts the top at
        // 428. getScrollY is added because the canvas is in scrolled coordinates.
        float top = view.getScrollY() + track * getScrollPercent();
        float right = view.getScrollX() + view.getWidth();
        return new RectF(right - thumbWidth, top, right, top + thumbHeight);
    }

    void draw(Canvas canvas) {
        // No thumb is drawn when the content fits the view.
        if (scrollable() > 0) {
            canvas.drawRoundRect(thumbRect(), thumbWidth / 2, thumbWidth / 2, thumbPaint);
        }
    }

    boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && scrollable() > 0) {
            RectF rect = thumbRect();
            // Touch coordinates are relative to the view, so the rectangle is shifted back by the
            // scroll before the hit test.
            rect.offset(-view.getScrollX(), -view.getScrollY());
            // Widening the hit area to the left by one thumb width doubles the touch target to 16
            // dp.
            rect.left -= thumbWidth;
            if (rect.contains(event.getX(), event.getY())) {
                dragging = true;
                lastTouchY = event.getY();
                // This keeps parents from taking the drag away while the thumb is held.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                for (FastScrollListener listener : listeners) {
                    listener.onFastScrollStart(view, this);
                }
            }
        }
        // Returning true on a hit makes the host send the rest of the gesture to onTouchEvent.
        return dragging;
    }

    boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int touchDeltaY = (int) (event.getY() - lastTouchY);
                // Adding the truncated delta keeps the remainder: from 100, a move to 103.7 gives
                // 3 and leaves 103; a move to 104.5 then gives 1.
                lastTouchY += touchDeltaY;
                float track = view.getHeight() - thumbHeight;
                // The finger's movement over the track becomes a change in share. An empty track
                // jumps to the end.
                float percent = track <= 0 ? 1f : Math.min(1f, Math.max(0f, getScrollPercent() + touchDeltaY / track));
                // Scrolls by the gap between the target and the current offset: with scrollable
                // 1500, track 856, share 0.5 and a delta of 3, the target is round(755.26) = 755,
                // so the view scrolls by 5.
                int viewScrollDeltaY = Math.round(percent * scrollable()) - host.scrollOffset();
                host.scrollByY(viewScrollDeltaY);
                // Redraws so the thumb follows the new offset.
                view.invalidate();
                for (FastScrollListener listener : listeners) {
                    listener.onFastScrolled(view, this, touchDeltaY, viewScrollDeltaY, percent);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Gives interception back to the parents once the drag is over.
                view.getParent().requestDisallowInterceptTouchEvent(false);
                for (FastScrollListener listener : listeners) {
                    listener.onFastScrollEnd(view, this);
                }
                return true;
            default:
                // Other actions during a drag, such as additional pointers, are consumed so the
                // host ignores them.
                return true;
        }
    }
}
