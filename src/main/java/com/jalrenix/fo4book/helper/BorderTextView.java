/*
 * Draws outlined text: with a border on, each frame paints the text as a stroke in the border
 * color, then as a normal fill on top. Border settings come from XML attributes or from setBorder.
 */
package com.jalrenix.fo4book.helper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.jalrenix.fo4book.App;
import com.jalrenix.fo4book.AttrIds;

public class BorderTextView extends TextView {
    private boolean hasBorder = false;
    private float strokeWidth = 0.0f;
    private int strokeColor;

    /**
     * This is 1.2 times the density scale; for example, 480 dpi gives 480/160 × 1.2 = 3.6 px. Only
     * setBorder uses it.
     */
    private float defaultStrokeWidth = 0.0f;

    public BorderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        Resources r = App.getAppContext().getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        defaultStrokeWidth = (metrics.densityDpi / 160f)*1.2f;

        TypedArray attrArray = context.obtainStyledAttributes(attrs, AttrIds.attrGroupA);
        // Index 0 is the flag, index 2 the width (default 0) and index 1 the color (default
        // white).
        hasBorder = attrArray.getBoolean(0, false);
        strokeWidth = attrArray.getFloat(2, 0.0f);
        strokeColor = attrArray.getColor(1, Color.WHITE);
        attrArray.recycle();
    }

    public void setBorder(int borderColor, int textColor) {
        hasBorder = true;
        strokeColor = borderColor;
        strokeWidth = defaultStrokeWidth;
        setTextColor(textColor);

        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (hasBorder) {
            // The colors are saved because the stroke pass swaps in the border color. Restoring
            // them and FILL before the second pass keeps the fill in the text color.
            ColorStateList states = getTextColors();

            getPaint().setStyle(Paint.Style.STROKE);
            getPaint().setStrokeWidth(strokeWidth);
            setTextColor(strokeColor);

            super.onDraw(canvas);

            getPaint().setStyle(Paint.Style.FILL);
            setTextColor(states);
        }

        super.onDraw(canvas);
    }
}
