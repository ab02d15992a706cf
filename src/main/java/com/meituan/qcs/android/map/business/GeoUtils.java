/*
 * Static geometry and color helpers for the map layer: an alpha override for packed ARGB colors, a
 * degrees-per-pixel estimate from visible bounds and view size, a ring of points around a center
 * at quarter-turn steps, and an angle flip. Each method works only on its arguments.
 */
package com.meituan.qcs.android.map.business;

import com.meituan.qcs.android.map.model.LatLng;
import com.meituan.qcs.android.map.model.LatLngBounds2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class GeoUtils {
    private static int mapRotation = 0;

    static {
        com.meituan.android.paladin.b.a("c2cfe8c894bbdc5da5437e8f60a2cf74");
    }

    public static void setMapRotation(int rotation) {
        mapRotation = rotation;
    }
    /**
     * Replaces the top byte of color with alpha scaled to 0..255 and clamped, while alpha of
     * exactly 1.0 returns color untouched with its own alpha. Example: alpha 0.5 gives (int) 127.5
     * = 127, so 0xFF336699 becomes 0x7F336699.
     */
    public static int applyAlpha(float alpha, int color) {
        int result = color;
        if (alpha != 1.0f) {
            int alphaInt = Math.min(255, Math.max(0, (int) (alpha * 255.0f)));
            result = (alphaInt << 24) + (color & 0xffffff);
        }
        return result;
    }

    /**
     * Returns {degrees latitude per pixel, degrees longitude per pixel}, or {0, 0} for null or
     * invalid bounds or a non-positive size. The axis needing more degrees per pixel sets both
     * values, with longitude first scaled by cos(southwest latitude). Example: 0.01° by 0.02° over
     * 1000x1000 at latitude 60° gives 1e-5 against 2e-5 * 0.5 = 1e-5, a tie the height branch
     * takes: {1e-5, 2e-5}.
     */
    public static double[] computeDegreesPerPixel(int mapWidth, int mapHeight, LatLngBounds2 bounds) {
        double[] result = {0.0, 0.0};
        if (bounds == null || bounds.northeast == null || bounds.southwest == null || mapHeight <= 0 || mapWidth <= 0 || !bounds.northeast.isValid() || !bounds.southwest.isValid()) {
            return result;
        }
        double heightDegree = Math.abs(bounds.southwest.latitude - bounds.northeast.latitude);
        double widthDegree = Math.abs(bounds.southwest.longitude - bounds.northeast.longitude);
        double degreePerPixelHeight = heightDegree / mapHeight;
        double degreePerPixelWidth = widthDegree / mapWidth;
        double tmp = (degreePerPixelWidth * Math.cos(Math.toRadians(bounds.southwest.latitude)));
        double cosLatitude = Math.cos(Math.toRadians(bounds.southwest.latitude));
        // Tests cos for exactly zero, where dividing by it would give infinity; in that case both
        // values stay 0.
        if (BigDecimal.ZERO.compareTo(BigDecimal.valueOf(cosLatitude)) != 0) {
            if (degreePerPixelHeight >= tmp) {
                result[0] = degreePerPixelHeight;
                result[1] = degreePerPixelHeight / cosLatitude;
            } else {
                result[0] = degreePerPixelWidth * cosLatitude;
                result[1] = degreePerPixelWidth;
            }
        }
        return result;
    }

    /**
     * Starts east and turns counterclockwise, using sin for latitude and cos for longitude. radius
     * / 6378100 is the offset in radians, and the longitude offset is divided by cos(latitude) to
     * span the same ground distance. Example: radius 6378.1 at latitude 60° gives 0.001 rad, about
     * 0.0573° north and 0.1146° east. center must be non-null.
     */
    public static List<LatLng> circlePoints(LatLng center, double radius) {
        List<LatLng> counterclockwiseOctagonVertices = new ArrayList<>();
        double radianOfLatitude = center.latitude * Math.PI / 180;
        double radianOfLongitude = center.longitude * Math.PI / 180;
        for (double i = 0; i <= 2 * Math.PI; i += Math.PI / 2) {
            double deg_lat = radius / 6378100;
            double deg_lon = radius / 6378100;
            double lat = radianOfLatitude + deg_lat * Math.sin(i);
            double lon = radianOfLongitude + deg_lon * Math.cos(i) / Math.cos(radianOfLatitude);
            counterclockwiseOctagonVertices.add(new LatLng(180 * lat / Math.PI, 180 * lon / Math.PI));
        }
        return counterclockwiseOctagonVertices;
    }

    /**
     * Mirrors a rotation as 360 - rotate but keeps 0 as 0 instead of 360, so 90 gives 270. Values
     * outside 0..360 are not wrapped.
     */
    public static float invertAngle(float rotate) {
        return rotate == 0 ? 0 : (360 - rotate);
    }
}
