package com.meituan.qcs.android.map.model;

/**
 * Where the map camera looks: its target, zoom level, tilt and bearing (degrees).
 */
public final class CameraPosition2 {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition2(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    @Override
    public String toString() {
        return "CameraPosition2{target=" + target + ", zoom=" + zoom + ", tilt=" + tilt + ", bearing=" + bearing + '}';
    }
}
