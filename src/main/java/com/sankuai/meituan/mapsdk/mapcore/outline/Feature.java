/*
 * Holds a single Geometry through a getter and setter; the field is null until setGeometry is
 * called.
 */
package com.sankuai.meituan.mapsdk.mapcore.outline;

import com.meituan.android.paladin.b;

public class Feature {
    private Geometry geometry;

    static {
        b.a("2693542d0db48a0a2486f896c4d98e7f");
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }
}
