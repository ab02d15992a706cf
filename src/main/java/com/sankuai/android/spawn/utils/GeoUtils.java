/*
 * Computes the great-circle distance between two Locations from latitude and longitude only;
 * altitude is ignored.
 */
package com.sankuai.android.spawn.utils;

import android.location.Location;

import com.meituan.android.paladin.b;

public class GeoUtils {
    static {
        b.a("e5c087cbf567a4e8179771d80c50d4a2");
    }

    // Haversine distance in meters, rounded to four decimals
    public static double distance(final Location start, final Location end) {
        final double lat1 = toRadians(start.getLatitude());
        final double lat2 = toRadians(end.getLatitude());
        final double lon1 = toRadians(start.getLongitude());
        final double lon2 = toRadians(end.getLongitude());
        // asin(sqrt(h)) is half the central angle, so it is doubled and scaled by the 6378137 m
        // radius; the scale by 10000, round and divide turns 12.345678 into 12.3457.
        return Math.round(Math.asin(Math.sqrt(Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lon1 - lon2) / 2.0), 2.0) + Math.pow(Math.sin((lat1 - lat2) / 2.0), 2.0))) * 2.0 * 6378137.0 * 10000.0) / 10000.0;
    }

    private static double toRadians(final double degrees) {
        return 3.141592653589793 * degrees / 180.0;
    }
}
