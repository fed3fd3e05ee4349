package com.jalrenix.fo4book.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.jalrenix.fo4book.R;

public class ClearEditText extends AppCompatAutoCompleteTextView implements TextWatcher, View.OnTouchListener, View.OnFocusChangeListener {
    private Drawable clearIcon;

    private View.OnFocusChangeListener focusListener;

    private View.OnTouchListener touchListener;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        initClearIcon();
    }

    private void initClearIcon() {
        clearIcon = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.round_clear_white_18));
        DrawableCompat.setTintList(clearIcon, this.getHintTextColors());

        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());

        setClearIconVisible(false);
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    private void setClearIconVisible(boolean visible) {
        clearIcon.setVisible(visible, false);
        setCompoundDrawables(null, null, visible ? clearIcon : null, null);
    }


    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        setClearIconVisible(hasFocus && getText().length() > 0);

        if (focusListener != null) {
            focusListener.onFocusChange(view, hasFocus);
        }
    }

    /**
     * Called when the text is changing.
     * <p>
     * this is where you control the visibility of the clear icon.
     *
     * @param s      The text that changed.
     * @param start  The start index in the text that changed.
     * @param before The length of the text before the change started.
     * @param count  The length of the text after the change completed starting at start.
     */
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (isFocused()) {
            setClearIconVisible(s.length() > 0);
        }
    }

    /**
     * @return If the event is handled or not.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (clearIcon.isVisible() && (int) event.getX() > (getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth())) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setError(null);
                setText(null);
            }
            return true;
        }

        return touchListener != null && touchListener.onTouch(v, event);
    }

    /**
     * Register a callback to be invoked when focus of this view changed.
     *
     * @param focusListener The callback that will run.
     */
    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener focusListener) {
        this.focusListener = focusListener;
    }

    /**
     * Register a callback to be invoked when a touch event is sent to this view.
     *
     * @param touchListener the touch listener to attach to this view
     */
    @Override
    public void setOnTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }
}
