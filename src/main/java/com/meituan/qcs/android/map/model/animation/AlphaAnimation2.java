/*
 * Holds start and end opacity values for an animation whose type stays the inherited ALPHA
 * default.
 */
package com.meituan.qcs.android.map.model.animation;

public class AlphaAnimation2 extends Animation {

    private float from;

    private float to;

    static {
        com.meituan.android.paladin.b.a("c15f2a6e91f77f1768205d3f54976d2f");
    }

    public float getFrom() {
        return from;
    }

    public float getTo() {
        return to;
    }
}
