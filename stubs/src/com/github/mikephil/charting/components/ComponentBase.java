package com.github.mikephil.charting.components;

import android.graphics.Color;

/** Stand-in for MPAndroidChart, which is not served here (JitPack only). */
public abstract class ComponentBase {
    protected boolean enabled = true;
    protected int textColor = Color.BLACK;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }
}
