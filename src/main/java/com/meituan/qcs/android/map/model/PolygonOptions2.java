/*
 * Chainable description of a polygon: its vertex list plus stroke colour and width, fill colour,
 * visibility and z-order. Points only grow through addPoints, which appends to one list owned by
 * the object.
 */
package com.meituan.qcs.android.map.model;

import android.graphics.Color;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class PolygonOptions2 {

    private int strokeColor = Color.GRAY;
    private int fillColor = Color.GREEN;
    /**
     * Final and never replaced, so every getPoints call returns this same live list.
     */
    private final List<LatLng> points = new ArrayList<>();

    private float strokeWidth = 10;
    private boolean visible = true;
    private int zIndex = 0;

    static {
        com.meituan.android.paladin.b.a("dfc3a314104d6cd310cd3ace5a8a6d61");
    }

    public PolygonOptions2() {
    }

    public PolygonOptions2 addPoints(@NonNull Iterable<LatLng> points) {
        if (points == null) {
            return this;
        }
        List<LatLng> novaPoints = new ArrayList<>();
        for (LatLng point : points) {
            novaPoints.add(point);
        }
        this.points.addAll(novaPoints);
        return this;
    }

    /**
     * Returns the internal list rather than a copy, so a caller's add or clear changes the polygon
     * directly.
     */
    public List<LatLng> getPoints() {
        return this.points;
    }

    public PolygonOptions2 setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public float getStrokeWidth() {
        return this.strokeWidth;
    }

    public PolygonOptions2 setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public int getStrokeColor() {
        return this.strokeColor;
    }

    public PolygonOptions2 setFillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public int getFillColor() {
        return this.fillColor;
    }

    public PolygonOptions2 setZIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public int getZIndex() {
        return this.zIndex;
    }

    public PolygonOptions2 setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public boolean isVisible() {
        return this.visible;
    }

    @Override
    public String toString() {
        return "PolygonOptions[" +
                "points:" + points +
                ",strokeColor:" + strokeColor +
                ",fillColor:" + fillColor +
                ",strokeWidth:" + strokeWidth +
                ",isVisible:" + visible +
                "zIndex:" + zIndex +
                ']';
    }
}
