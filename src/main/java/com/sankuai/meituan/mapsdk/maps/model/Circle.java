/*
 * The constructor copies each value out of the CircleOptions once, so later changes to those
 * options never reach the circle. The setters change only the circle's own fields. remove sets a
 * flag that no method clears.
 */
package com.sankuai.meituan.mapsdk.maps.model;

/**
 * A circle on the map: its options as set, changed in place, until removed.
 */
public final class Circle {
    private final String id;
    private LatLng center;
    private double radius;
    private float strokeWidth;
    private int strokeColor;
    private int fillColor;
    private float zIndex;
    private boolean visible;
    private boolean removed;

    /**
     * options must not be null, because every field is read from it. The id is fixed here and
     * cannot change.
     */
    public Circle(String id, CircleOptions options) {
        this.id = id;
        this.center = options.getCenter();
        this.radius = options.getRadius();
        this.strokeWidth = options.getStrokeWidth();
        this.strokeColor = options.getStrokeColor();
        this.fillColor = options.getFillColor();
        this.zIndex = options.getZIndex();
        this.visible = options.isVisible();
    }

    public String getId() {
        return id;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    /**
     * Removal overrides the flag. For example, after remove, even setVisible(true) leaves
     * isVisible returning false.
     */
    public boolean isVisible() {
        return visible && !removed;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Nothing clears the removed flag, so a removed circle stays reported as not visible.
     */
    public void remove() {
        removed = true;
    }
}
