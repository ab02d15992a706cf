package com.sankuai.meituan.mapsdk.maps.model;

/**
 * How an arc is made: through its start, middle and end points.
 */
public final class ArcOptions {
    private LatLng start;
    private LatLng middle;
    private LatLng end;

    public ArcOptions point(LatLng start, LatLng middle, LatLng end) {
        this.start = start;
        this.middle = middle;
        this.end = end;
        return this;
    }

    public LatLng getStart() {
        return start;
    }

    public LatLng getMiddle() {
        return middle;
    }

    public LatLng getEnd() {
        return end;
    }
}
