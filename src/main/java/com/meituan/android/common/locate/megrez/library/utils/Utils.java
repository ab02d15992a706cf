/*
 * Stateless helpers for checking an inertial start location and for converting headings.
 */
package com.meituan.android.common.locate.megrez.library.utils;

import android.location.Location;

import com.meituan.android.paladin.b;

public class Utils {
    static {
        b.a("4683e6a2292641f0ef4570487c6af733");
    }

    /**
     * A zero latitude or longitude counts as invalid, and a bearing is also required.
     */
    public static boolean isValidInertStartLocation(Location location) {
        if (location != null && location.getLatitude() != 0 &&
                location.getLongitude() != 0 &&
                location.hasBearing()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Bearings of 180 or more become negative, so 270 gives -90; the reverse method maps -90 back
     * to 270.
     */
    public static float convertBearing2MegrezHeading(float bearing) {
        return bearing < 180 ? bearing : -(360 - bearing);
    }

    public static float convertMegrezHeading2Bearing(float megrezHeading) {
        return megrezHeading < 0 ? megrezHeading + 360 : megrezHeading;
    }
}
