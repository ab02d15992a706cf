package com.sankuai.meituan.mapsdk.maps.model;

/**
 * The part of the earth the map view shows.
 */
public final class VisibleRegion {
    private final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }

    public LatLngBounds getLatLngBounds() {
        return latLngBounds;
    }
}
