/*
 * Holds one fixed latitude/longitude pair in degrees, set by the constructor and only read
 * afterwards; Geohash.getCenter returns one for a cell's middle.
 */
package com.meituan.android.common.locate.offline;

/** A point given by latitude and longitude (degrees). */
public class Coordinate {
    private final double latitude;
    private final double longitude;

    public Coordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
