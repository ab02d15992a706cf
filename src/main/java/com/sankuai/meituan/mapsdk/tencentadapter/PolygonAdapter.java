/*
 * Wraps a Tencent Polygon behind IPolygon and converts point lists between the Meituan and Tencent
 * model types in both directions. Converted points are cached, and setPoints clears the cache
 * after a successful update. Stroke width is kept in a local field, so getStrokeWidth returns the
 * last value set here, or 0 until then, rather than asking the polygon. Z-index loses its fraction
 * when set.
 */
package com.sankuai.meituan.mapsdk.tencentadapter;

import android.support.annotation.NonNull;

import com.meituan.android.paladin.Paladin;
import com.sankuai.meituan.mapsdk.maps.interfaces.IPolygon;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Polygon;

import java.util.ArrayList;
import java.util.List;

class PolygonAdapter implements IPolygon {
    static {
        Paladin.record("83cbdc5f35d3edae409b14f769301b35");
    }

    private Polygon polygon;
    /**
     * Starts at 0 and changes only through setStrokeWidth, so a width given when the polygon was
     * created is not reflected.
     */
    private float strokeWidth;
    /**
     * Cache for getPoints. It is null until the first successful read, and setPoints resets it to
     * null.
     */
    private List<LatLng> points;

    PolygonAdapter(Polygon polygon) {
        this.polygon = polygon;
    }

    @Override
    public void remove() {
        polygon.remove();
    }

    @Override
    public String getId() {
        return polygon.getId();
    }

    @Override
    public List<LatLng> getPoints() {
        // The points are converted once on the first call and the same list is returned until
        // setPoints changes the shape. A null from Tencent is not cached, so the next call tries again.
        if (points == null) {
            List<com.tencent.tencentmap.mapsdk.maps.model.LatLng> tencentLatLngs = polygon.getPoints();
            if (tencentLatLngs == null) {
                return null;
            }
            this.points = new ArrayList<>();
            for (com.tencent.tencentmap.mapsdk.maps.model.LatLng tencentLatLng : tencentLatLngs) {
                this.points.add(new LatLng(tencentLatLng.latitude, tencentLatLng.longitude));
            }
        }

        return this.points;
    }

    @Override
    public void setPoints(@NonNull List<LatLng> points) {
        // A null or empty list is ignored, and the polygon keeps its current shape.
        if (points == null || points.size() == 0) {
            return;
        }

        try {
            List<com.tencent.tencentmap.mapsdk.maps.model.LatLng> tencentLatLngs = new ArrayList<com.tencent.tencentmap.mapsdk.maps.model.LatLng>(points.size());
            for (LatLng latLng : points) {
                tencentLatLngs.add(MapModelConverter.toTencentLatLng(latLng));
            }

            polygon.setPoints(tencentLatLngs);
            // The cache is cleared only after the Tencent update succeeds, so a failed update
            // leaves the cache matching the unchanged polygon.
            this.points = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public float getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        polygon.setStrokeWidth(strokeWidth);
    }

    @Override
    public int getStrokeColor() {
        return polygon.getStrokeColor();
    }

    @Override
    public void setStrokeColor(int strokeColor) {
        polygon.setStrokeColor(strokeColor);
    }

    @Override
    public int getFillColor() {
        return polygon.getFillColor();
    }

    @Override
    public void setFillColor(int fillColor) {
        polygon.setFillColor(fillColor);
    }

    @Override
    public float getZIndex() {
        return polygon.getZIndex();
    }

    @Override
    public void setZIndex(float zIndex) {
        // The cast truncates toward zero; for example 2.9 becomes 2 and -1.5 becomes -1, so
        // getZIndex can differ from the value passed in.
        polygon.setZIndex((int) zIndex);
    }

    @Override
    public boolean isVisible() {
        return polygon.isVisible();
    }

    @Override
    public void setVisible(boolean visible) {
        polygon.setVisible(visible);
    }

    @Override
    public boolean contains(@NonNull LatLng latLng) {
        try {
            // A null argument raises NullPointerException here, which is caught; any exception
            // makes the result false.
            return polygon.contains(new com.tencent.tencentmap.mapsdk.maps.model.LatLng(latLng.latitude, latLng.longitude));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
