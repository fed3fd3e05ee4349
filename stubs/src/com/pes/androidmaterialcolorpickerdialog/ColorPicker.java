package com.pes.androidmaterialcolorpickerdialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Stand-in for the material colour picker dialog library, which is not served here: a dialog
 * with red, green and blue sliders over a preview; its button hands the colour to the callback
 * and, with auto-close on, closes the dialog.
 */
public class ColorPicker extends Dialog {
    private final SeekBar[] sliders = new SeekBar[3];
    private int color = Color.BLACK;
    private boolean autoClose = false;
    private ColorPickerCallback callback;
    private View preview;

    public ColorPicker(Activity activity) {
        super(activity);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void enableAutoClose() {
        autoClose = true;
    }

    public void setCallback(ColorPickerCallback callback) {
        this.callback = callback;
    }

    /** The colour the sliders show now. */
    private int currentColor() {
        return Color.rgb(sliders[0].getProgress(), sliders[1].getProgress(), sliders[2].getProgress());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        preview = new View(getContext());
        preview.setBackgroundColor(color);
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
        int[] start = {Color.red(color), Color.green(color), Color.blue(color)};
        for (int i = 0; i < 3; i++) {
            sliders[i] = new SeekBar(getContext());
            sliders[i].setMax(255);
            sliders[i].setProgress(start[i]);
            sliders[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    preview.setBackgroundColor(currentColor());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            root.addView(sliders[i]);
        }
        Button ok = new Button(getContext());
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            if (callback != null) {
                callback.onColorChosen(currentColor());
            }
            if (autoClose) {
                dismiss();
            }
        });
        root.addView(ok);
        setContentView(root);
    }
}
