/*
 * Builds a polyline's settings: add and addAll append points to an owned list, and each other
 * setter stores one value and returns this so calls chain. Values start as width 10, opaque black,
 * z-index 0, visible, not clickable, solid, with no border. Polyline's constructor reads points,
 * width, colour, z-index, visibility and dottedLine through the getters, copying the point list.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * How a polyline is made: its points, width, colour, stacking and visibility.
 */
public final class PolylineOptions {
    /**
     * Owned and final; getPoints returns this list itself, not a copy, so edits through it change
     * the options.
     */
    private final List<LatLng> points = new ArrayList<>();
    private float width = 10f;
    private int color = 0xff000000;
    private float zIndex;
    private boolean visible = true;
    private boolean clickable;
    private boolean dottedLine;
    private float borderWidth;
    private int borderColor;
    private List<Integer> colorValues;
    private List<Integer> borderColorValues;

    /**
     * Appends the varargs in order: add(a, b) then add(c) gives a, b, c. A null array throws from
     * Collections.addAll.
     */
    public PolylineOptions add(LatLng... points) {
        Collections.addAll(this.points, points);
        return this;
    }

    public PolylineOptions addAll(List<LatLng> points) {
        // Appends after any points already added; a null list throws.
        this.points.addAll(points);
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public PolylineOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public PolylineOptions clickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    public PolylineOptions dottedLine(boolean dottedLine) {
        this.dottedLine = dottedLine;
        return this;
    }

    public PolylineOptions borderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        return this;
    }

    public PolylineOptions borderColor(int borderColor) {
        this.borderColor = borderColor;
        return this;
    }

    /** One colour a segment, in place of the single colour. */
    public PolylineOptions colorValues(List<Integer> colors) {
        // Keeps the caller's list itself rather than copying it, unlike the points, so later edits
        // to that list show here; null is stored as given.
        this.colorValues = colors;
        return this;
    }

    /** One border colour a segment. */
    public PolylineOptions borderColorValues(List<Integer> colors) {
        // Kept by reference like colorValues; no check that its size matches the number of
        // segments.
        this.borderColorValues = colors;
        return this;
    }

    public boolean isDottedLine() {
        return dottedLine;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isClickable() {
        return clickable;
    }
}
