/*
 * Reformats an EditText's content after every edit. afterTextChanged keeps only the digits and
 * writes them back through a DecimalFormat with US symbols, so the separator is "," in any locale.
 * For example, "12a34" becomes "1,234", and a field with no digits is emptied.
 */
package com.jalrenix.fo4book.helper;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Rewrites the digits of an EditText with "," thousands separators as they are typed, so 1234567
 * shows as 1,234,567. Readers strip the commas before parsing.
 */
public class NumberFormatWatcher implements TextWatcher {
    private final EditText editText;
    private final DecimalFormat format = new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(Locale.US));

    public NumberFormatWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String digits = s.toString().replaceAll("[^0-9]", "");
        String formatted = digits.isEmpty() ? "" : format.format(Long.parseLong(digits));
        // Once the text is already formatted, nothing is rewritten, and that stops the chain of
        // changes.
        if (!formatted.equals(s.toString())) {
            // Detaching first keeps setText from calling this method again. The cursor is then
            // moved to the end of the new text.
            editText.removeTextChangedListener(this);
            editText.setText(formatted);
            editText.setSelection(formatted.length());
            editText.addTextChangedListener(this);
        }
    }
}
