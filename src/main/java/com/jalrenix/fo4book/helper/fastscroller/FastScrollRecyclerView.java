/*
 * Attaches a FastScroller to a RecyclerView and serves as its Host. The thumb is drawn after the
 * list, and it sees every touch before the list's own handling. It reads the list's vertical
 * scroll range, offset and extent and scrolls the list through scrollBy.
 */
package com.jalrenix.fo4book.helper.fastscroller;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/** A RecyclerView with a draggable FastScroller thumb. */
public class FastScrollRecyclerView extends RecyclerView implements FastScroller.Host {
    /**
     * Built in the field initializer with this view as both the view and the Host, so the scroller
     * exists before any draw or touch.
     */
    private final FastScroller fastScroller = new FastScroller(this, this);

    public FastScrollRecyclerView(@NonNull Context context) {
        super(context);
    }

    public FastScrollRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Gives callers access to the scroller so they can attach FastScrollListeners.
     */
    public FastScroller getFastScrollDelegate() {
        return fastScroller;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Drawing after super puts the thumb on top of the list items.
        fastScroller.draw(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Thanks to short-circuiting, super sees no event that the thumb claims, so while it is
        // dragged the list does not also scroll from the same gesture.
        return fastScroller.onInterceptTouchEvent(event) || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return fastScroller.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public int scrollRange() {
        return computeVerticalScrollRange();
    }

    @Override
    public int scrollOffset() {
        return computeVerticalScrollOffset();
    }

    @Override
    public int scrollExtent() {
        return computeVerticalScrollExtent();
    }

    @Override
    public void scrollByY(int dy) {
        scrollBy(0, dy);
    }
}
