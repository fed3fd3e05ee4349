package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/** Stand-in for MPAndroidChart, which is not served here (JitPack only). */
public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
