package com.sankuai.meituan.mapsdk.maps;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Coordinate type constants
 */

public class Coordinate {
    /** Refers to the GCJ-02 coordinate system */
    public static final int COORDINATE_TYPE_GCJ02 = 1;
    /** Refers to the WGS-84 coordinate system */
    public static final int COORDINATE_TYPE_WGS84 = 2;

    static {
        com.meituan.android.paladin.b.a("fcab5cd136ec24b08aeecbb3bdc3e589");
    }

    /**
     * Source retention: the annotation is dropped at compile time, so it cannot be read by
     * reflection.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CoordinateType {
    }
}
