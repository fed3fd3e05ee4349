package com.jalrenix.fo4book;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;

/**
 * Robolectric's own AbsSpinner shadow calls onItemSelected at once from setSelection, with no
 * selected view. Android calls it after layout, with the view; this empty shadow lets the
 * framework's code run as it does on a device.
 */
@Implements(AbsSpinner.class)
public class FrameworkAbsSpinner extends ShadowAdapterView {
}
