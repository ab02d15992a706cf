/*
 * Holds how the device's location is drawn: chained setters store the accuracy circle's fill and
 * stroke colours, a location type and an icon, each returning this. Every value starts at zero or
 * null and is kept exactly as given.
 */
package com.sankuai.meituan.mapsdk.maps.model;

/**
 * How the device's location is shown: the accuracy circle's fill and stroke, and the location
 * type (follow, rotate ...).
 */
public final class MyLocationStyle {
    private int radiusFillColor;
    private int strokeColor;
    /**
     * A plain int with no range check; any value passed to myLocationType is stored unchanged.
     */
    private int myLocationType;
    private BitmapDescriptor myLocationIcon;

    public MyLocationStyle radiusFillColor(int color) {
        this.radiusFillColor = color;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        this.myLocationType = type;
        return this;
    }

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        this.myLocationIcon = icon;
        return this;
    }

    public int getRadiusFillColor() {
        return radiusFillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getMyLocationType() {
        return myLocationType;
    }
}
