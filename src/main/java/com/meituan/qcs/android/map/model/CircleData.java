/*
 * Immutable circle value whose constructor checks input once, so the final center and radius need
 * no checks when they are read.
 */
package com.meituan.qcs.android.map.model;

public class CircleData {

    public final LatLng center;
    public final double radius;

    static {
        com.meituan.android.paladin.b.a("bf131c48f6cc369dbc8e248236c664c5");
    }

    public CircleData(final LatLng latLng, double radius) {
        if (latLng == null) {
            throw new IllegalArgumentException("latLng can not null");
        }
        this.center = latLng;
        // 半径为负时使用 1.0
        if (radius >= 0) {
            this.radius = radius;
        } else {
            this.radius = 1.0d;
        }
    }
}
