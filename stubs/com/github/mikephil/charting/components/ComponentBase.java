package com.github.mikephil.charting.components;

/** Stand-in for the chart library's axis and legend base (MPAndroidChart 2.x): shown or not. */
public abstract class ComponentBase {
    protected boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
