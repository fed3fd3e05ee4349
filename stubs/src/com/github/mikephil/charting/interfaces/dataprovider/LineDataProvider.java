package com.github.mikephil.charting.interfaces.dataprovider;

/** Stand-in for MPAndroidChart, which is not served here (JitPack only). */
public interface LineDataProvider {
}
