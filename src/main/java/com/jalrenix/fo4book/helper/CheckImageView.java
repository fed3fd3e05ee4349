/*
 * An image that flips a checked flag on every click. When checked it is drawn unfiltered; when
 * unchecked it is multiplied by a fixed color, which can only keep or darken each channel. The
 * initial flag and an opaque value string come from XML attributes.
 */
package com.jalrenix.fo4book.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.jalrenix.fo4book.AttrIds;

public class CheckImageView extends AppCompatImageView {
    /**
     * This is boxed, so setChecked must be given a non-null value, because updateColorFilter
     * unboxes it.
     */
    private Boolean checked = false;
    private String value = null;

    public CheckImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        setupClickListener();
        loadAttributes(attrs);
    }

    private void loadAttributes(AttributeSet attrs) {
        Context context = getContext();
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.attrGroupB);
        setTypeArray(a);
    }

    private void onImageClick(View view) {
        setChecked(!isChecked());
    }

    /**
     * Index 0 is the initial flag and index 1 the value. The array is recycled here, so the caller
     * must not touch it afterwards. The filter is applied so the first frame matches the flag.
     */
    private void setTypeArray(TypedArray a) {
        checked = a.getBoolean(0, false);
        value = a.getString(1);
        a.recycle();

        updateColorFilter();
    }

    public void setupClickListener() {
        setOnClickListener((View view) -> {
            onImageClick(view);
        });
    }


    public Boolean isChecked() {
        return checked;
    }

    public void updateColorFilter() {
        if(isChecked() == true) {
            setColorFilter(null);
        } else {
            setColorFilter(Color.parseColor("#273c45"), PorterDuff.Mode.MULTIPLY);
        }
    }

    public String getValue() {
        return value;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
        updateColorFilter();
    }

    public void setValue(String value) {
        this.value = value;
    }
}
