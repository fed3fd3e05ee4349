package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart, which is not served here (JitPack only). */
public class YAxis extends AxisBase {
}
