package com.sankuai.meituan.mapsdk.maps;

import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;

/**
 * A change of the map camera, made by {@link CameraUpdateFactory}: a new position, a new target,
 * a zoom step or level, or bounds to fit with padding. Applied to a camera it gives the new one.
 */
public final class CameraUpdate {
    final CameraPosition position;
    final LatLng target;
    final float zoom;
    final float zoomDelta;
    final LatLngBounds bounds;

    CameraUpdate(CameraPosition position, LatLng target, float zoom, float zoomDelta, LatLngBounds bounds) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
        this.zoomDelta = zoomDelta;
        this.bounds = bounds;
    }

    /** The camera after this change of the given one; bounds centre the camera on them. */
    public CameraPosition apply(CameraPosition current) {
        if (position != null) {
            return position;
        }
        LatLng newTarget = target != null ? target : current.target;
        if (bounds != null) {
            newTarget = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                    (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
        }
        float newZoom = !Float.isNaN(zoom) ? zoom : current.zoom + zoomDelta;
        return new CameraPosition(newTarget, newZoom, current.tilt, current.bearing);
    }
}
