/*
 * Auto-complete field for comma-separated entries. Filtering ignores what is typed, and picking a
 * suggestion replaces only the text after the last comma.
 */
package com.jalrenix.fo4book.helper.autocomplate;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class CustomAutoCompleteView extends AppCompatAutoCompleteTextView {
    public CustomAutoCompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The adapter's filter always receives an empty constraint, so the suggestions shown depend on
     * what the adapter holds.
     */
    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // text 대신 빈 문자열로 필터링한다.
        super.performFiltering("", keyCode);
    }

    @Override
    protected void replaceText(CharSequence text) {
        String string = getText().toString();

        // 마~지막 콤마가 나올때까지 substring한다
        int idx = string.lastIndexOf(",");

        Log.d("debug", string);

        if (idx > -1) {

            // For example, current text "A,B" and chosen "Cat" keep "A," and give "A,Cat". With no
            // comma, the whole field is replaced.
            string = string.substring(0, string.lastIndexOf(",") + 1);
            Log.d("debug", string);

            text = string + text;
        }
        super.replaceText(text);
    }
}
