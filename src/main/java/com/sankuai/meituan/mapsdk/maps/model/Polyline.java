/*
 * Copies a PolylineOptions when built and keeps its own point list, copying points on the way in
 * and on the way out, so no list held by a caller shares state with the polyline. Setters change
 * the look in place; remove sets a one-way flag that makes isVisible false.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A polyline on the map: its points and look as set, changed in place, until removed.
 */
public final class Polyline {
    private final String id;
    private List<LatLng> points;
    private float width;
    private int color;
    private float zIndex;
    private boolean visible;
    private boolean removed;
    private boolean dottedLine;

    public Polyline(String id, PolylineOptions options) {
        this.id = id;
        // Copied so that later adds to the options' list do not move this polyline.
        this.points = new ArrayList<>(options.getPoints());
        this.width = options.getWidth();
        this.color = options.getColor();
        this.zIndex = options.getZIndex();
        this.visible = options.isVisible();
        this.dottedLine = options.isDottedLine();
    }

    public String getId() {
        return id;
    }

    public List<LatLng> getPoints() {
        // A fresh copy on each call: a caller editing the result leaves the polyline's points
        // unchanged.
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        // Copies the argument for the same reason; a null list throws from the ArrayList
        // constructor.
        this.points = new ArrayList<>(points);
    }

    public void setDottedLine(boolean dottedLine) {
        this.dottedLine = dottedLine;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public boolean isVisible() {
        // Removal wins over the flag: setVisible(true) after remove still gives false.
        return visible && !removed;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        removed = true;
    }
}
