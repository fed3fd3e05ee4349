/*
 * A ScrollView whose height is capped by an attribute in pixels: shorter content wraps, and taller
 * content scrolls inside the cap.
 */
package com.jalrenix.fo4book.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.jalrenix.fo4book.AttrIds;

public class MaxHeightScrollView extends ScrollView {
    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            initAttributes(context, attrs);
        }
    }

    private int maxHeight;

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.attrGroupC);
            // The fallback of 200 is in raw pixels, not dp.
            maxHeight = typedArray.getDimensionPixelSize(0, 200);
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is ignored. maxHeight is 0 in edit mode or without attrs, which
        // measures the view 0 high.
        int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }
}
