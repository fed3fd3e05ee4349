package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart, which is not served here (JitPack only). */
public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM }

    public void setPosition(XAxisPosition position) {
    }
}
