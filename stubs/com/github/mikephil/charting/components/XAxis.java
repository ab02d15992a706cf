package com.github.mikephil.charting.components;

/** Stand-in for the chart library's x axis (MPAndroidChart 2.x): where its labels go. */
public class XAxis extends ComponentBase {

    public enum XAxisPosition {
        TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
    }

    private XAxisPosition mPosition = XAxisPosition.TOP;

    public void setPosition(XAxisPosition pos) {
        mPosition = pos;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }
}
