package com.github.mikephil.charting.utils;

/** Stand-in for MPAndroidChart, which is not served here (JitPack only). */
public class ViewPortHandler {
}
