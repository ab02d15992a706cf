package com.sankuai.meituan.mapsdk.mapview;

import android.graphics.Bitmap;

import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;
import com.sankuai.meituan.mapsdk.overlay.RNMarker;

import java.util.List;

/**
 * Works out how the RN map view frames all its elements: a circle widens the bounds by its radius,
 * and the markers' icons, which stand out from their points by their anchors, give the padding
 * around the bounds so that every icon is seen whole.
 */
public class CameraFitter {
    private static final double METERS_PER_DEGREE = 111320d;

    /** Padding in pixels on each side. */
    public static class FitResult {
        public float left;
        public float top;
        public float right;
        public float bottom;
    }

    public void addCircle(LatLngBounds.Builder builder, LatLng center, double radius) {
        if (center == null) {
            return;
        }
        double latDelta = radius / METERS_PER_DEGREE;
        double lngDelta = radius / (METERS_PER_DEGREE * Math.max(Math.cos(Math.toRadians(center.latitude)), 1e-6));
        builder.include(new LatLng(center.latitude - latDelta, center.longitude - lngDelta));
        builder.include(new LatLng(center.latitude + latDelta, center.longitude + lngDelta));
    }

    /**
     * The widest part of any marker's icon on each side of its point, no side taking more than
     * half of the given area.
     */
    public FitResult computePadding(LatLngBounds bounds, int width, int height, List<RNMarker> markers) {
        FitResult result = new FitResult();
        for (RNMarker marker : markers) {
            Bitmap icon = marker.getBitmapDescriptor() == null ? null : marker.getBitmapDescriptor().getBitmap();
            if (icon == null) {
                continue;
            }
            result.left = Math.max(result.left, marker.getAnchorX() * icon.getWidth());
            result.right = Math.max(result.right, (1 - marker.getAnchorX()) * icon.getWidth());
            result.top = Math.max(result.top, marker.getAnchorY() * icon.getHeight());
            result.bottom = Math.max(result.bottom, (1 - marker.getAnchorY()) * icon.getHeight());
        }
        result.left = Math.min(result.left, Math.max(width, 0) / 2f);
        result.right = Math.min(result.right, Math.max(width, 0) / 2f);
        result.top = Math.min(result.top, Math.max(height, 0) / 2f);
        result.bottom = Math.min(result.bottom, Math.max(height, 0) / 2f);
        return result;
    }
}
