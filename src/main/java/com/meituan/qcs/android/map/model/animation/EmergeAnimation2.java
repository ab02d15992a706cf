/*
 * Carries the center coordinate of an emerge-style animation on top of the shared animation
 * settings.
 */
package com.meituan.qcs.android.map.model.animation;

import com.meituan.qcs.android.map.model.LatLng;

public class EmergeAnimation2 extends Animation {

    private LatLng center;

    static {
        com.meituan.android.paladin.b.a("eadf199e349746ef9bb8b94e84bf11f1");
    }

    public LatLng getCenter() {
        return center;
    }
}
