/*
 * The engine-side handle for one polygon. Each property comes as a getter and setter pair, and
 * remove and getId identify and end the shape.
 */
package com.sankuai.meituan.mapsdk.maps.interfaces;

import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.List;

/**
 * What a map engine does for one polygon that a {@link com.sankuai.meituan.mapsdk.maps.model.Polygon} shows.
 */
public interface PolygonDelegate {
    void remove();

    String getId();

    List<LatLng> getPoints();

    void setPoints(List<LatLng> points);

    float getStrokeWidth();

    void setStrokeWidth(float strokeWidth);

    int getStrokeColor();

    void setStrokeColor(int strokeColor);

    int getFillColor();

    void setFillColor(int fillColor);

    float getZIndex();

    void setZIndex(float zIndex);

    boolean isVisible();

    void setVisible(boolean visible);

    /**
     * Asks the engine whether the given point lies in this polygon.
     */
    boolean contains(LatLng point);
}
