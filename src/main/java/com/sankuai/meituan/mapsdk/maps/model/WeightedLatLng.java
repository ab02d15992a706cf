package com.sankuai.meituan.mapsdk.maps.model;

/**
 * A point of a heat overlay with its intensity.
 */
public final class WeightedLatLng {
    public final LatLng latLng;
    public final double intensity;

    public WeightedLatLng(LatLng latLng, double intensity) {
        this.latLng = latLng;
        this.intensity = intensity;
    }
}
