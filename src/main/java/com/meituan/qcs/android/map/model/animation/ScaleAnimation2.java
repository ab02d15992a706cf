/*
 * Holds start and end scale factors for separate X and Y axes, beside the shared duration,
 * interpolator and listener settings.
 */
package com.meituan.qcs.android.map.model.animation;

public class ScaleAnimation2 extends Animation {

    private float fromX;

    private float fromY;

    private float toX;

    private float toY;

    static {
        com.meituan.android.paladin.b.a("40522c27486a111504712eeccffbbfe2");
    }

    public float getFromX() {
        return fromX;
    }

    public float getFromY() {
        return fromY;
    }

    public float getToX() {
        return toX;
    }

    public float getToY() {
        return toY;
    }
}
