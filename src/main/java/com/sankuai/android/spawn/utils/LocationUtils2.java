/*
 * Measures the distance in meters from a latitude/longitude pair to a Location through GeoUtils.
 */
package com.sankuai.android.spawn.utils;

import android.location.Location;

import com.meituan.android.paladin.b;

public class LocationUtils2 {
    static {
        b.a("3ab24c04939d1e9ea02b6b851c45b650");
    }

    public static float distanceTo(final double latitude, final double longitude, final Location location) {
        final Location point = new Location("gps");
        point.setLatitude(latitude);
        point.setLongitude(longitude);
        if (location != null) {
            return (float)GeoUtils.distance(point, location);
        }
        // Float.MAX_VALUE for a null location makes any farther-than-threshold check pass.
        return Float.MAX_VALUE;
    }
}
