package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

/** Stand-in for MPAndroidChart, which is not served here (JitPack only). */
public interface ILineDataSet {
    List<Entry> getValues();

    int getColor();

    float getLineWidth();
}
