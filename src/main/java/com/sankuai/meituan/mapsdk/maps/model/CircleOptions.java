/*
 * A chainable builder: each setter stores its value and returns this instance. Unset values keep
 * their defaults: a null centre, radius 0, stroke width 10, an opaque black stroke, fill 0,
 * z-index 0 and visible. No value is checked, so a negative radius or width is kept as given.
 */
package com.sankuai.meituan.mapsdk.maps.model;

/**
 * How a circle is made: centre, radius (metres), stroke, fill, stacking and visibility.
 */
public final class CircleOptions {
    private LatLng center;
    private double radius;
    /**
     * A stroke width of 10 is used when strokeWidth is never called.
     */
    private float strokeWidth = 10f;
    /**
     * ARGB with full alpha and zero RGB, which makes the stroke opaque black by default.
     */
    private int strokeColor = 0xff000000;
    /**
     * 0 in ARGB has zero alpha, so by default the circle has no visible fill.
     */
    private int fillColor;
    private float zIndex;
    /**
     * Options start visible, so a circle made from them shows unless visible(false) is called.
     */
    private boolean visible = true;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public CircleOptions strokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public CircleOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public CircleOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public CircleOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isVisible() {
        return visible;
    }
}
