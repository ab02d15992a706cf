/*
 * Each factory method fills one part of a CameraUpdate and leaves the rest neutral: a null
 * position and target, a NaN zoom, a zero delta and null bounds. CameraUpdate.apply then takes the
 * current camera's value for every part the update does not set.
 */
package com.sankuai.meituan.mapsdk.maps;

import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;

/**
 * Makes {@link CameraUpdate}s.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /**
     * A non-null position wins outright in apply, so the current camera's target, zoom, tilt and
     * bearing are all replaced.
     */
    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position, null, Float.NaN, 0, null);
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(null, latLng, Float.NaN, 0, null);
    }

    /**
     * Sets both target and zoom. For example, a current zoom of 12 and a call with zoom 17 give
     * zoom 17 at the new target.
     */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(null, latLng, zoom, 0, null);
    }

    /**
     * The target stays null, so apply keeps the current target and only swaps in this zoom.
     */
    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, null, zoom, 0, null);
    }

    /**
     * apply adds the amount to the current zoom, for example 15 + 1 = 16, and does not clamp the
     * result.
     */
    public static CameraUpdate zoomBy(float amount) {
        return new CameraUpdate(null, null, Float.NaN, amount, null);
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1);
    }

    /**
     * apply centres the camera on the midpoint of the bounds and keeps the current zoom. For
     * example, southwest (30, 120) and northeast (32, 122) give the target (31, 121).
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(null, null, Float.NaN, 0, bounds);
    }

    public static CameraUpdate newLatLngBoundsRect(LatLngBounds bounds, int paddingLeft, int paddingRight,
                                                   int paddingTop, int paddingBottom) {
        return new CameraUpdate(null, null, Float.NaN, 0, bounds);
    }
}
