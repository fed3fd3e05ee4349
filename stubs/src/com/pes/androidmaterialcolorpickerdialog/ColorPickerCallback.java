package com.pes.androidmaterialcolorpickerdialog;

/** Stand-in for the material colour picker dialog library, which is not served here. */
public interface ColorPickerCallback {
    void onColorChosen(int color);
}
