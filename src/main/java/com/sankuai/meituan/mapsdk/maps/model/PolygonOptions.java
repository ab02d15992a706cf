/*
 * Builds a polygon's settings: chained setters fill an owned point list and set stroke width
 * (default 10), stroke colour (default opaque black, 0xff000000), fill colour (default 0, fully
 * transparent as an ARGB int), z-index 0 and visible.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * How a polygon is made: its outline points, stroke, fill, stacking and visibility.
 */
public final class PolygonOptions {
    /**
     * Owned and never replaced: addAll and points copy the elements in, so later edits to the
     * caller's list do not reach it, but getPoints hands out this same list, so edits through that
     * do.
     */
    private final List<LatLng> points = new ArrayList<>();
    private float strokeWidth = 10f;
    private int strokeColor = 0xff000000;
    private int fillColor;
    private float zIndex;
    private boolean visible = true;

    /**
     * Appends, so two calls give the points of both lists in order; a null list throws from
     * ArrayList.addAll.
     */
    public PolygonOptions addAll(List<LatLng> points) {
        this.points.addAll(points);
        return this;
    }

    public PolygonOptions points(List<LatLng> points) {
        // Clearing first makes points replace the outline where addAll would extend it.
        this.points.clear();
        this.points.addAll(points);
        return this;
    }

    public PolygonOptions strokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public PolygonOptions strokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public PolygonOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public PolygonOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public PolygonOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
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
