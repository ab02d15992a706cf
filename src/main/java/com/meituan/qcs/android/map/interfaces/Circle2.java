/*
 * Handle to a circle returned by QcsMap.addCircle. Its center, radius, stroke, fill, z-order and
 * visibility can be changed after adding, and clear() comes from MapObject.
 */
package com.meituan.qcs.android.map.interfaces;

import android.support.annotation.NonNull;

import com.meituan.qcs.android.map.model.LatLng;

public interface Circle2 extends MapObject {
    void setCenter(@NonNull LatLng latLng);

    void setZIndex(int zIndex);

    void setStrokeWidth(float strokeWidth);

    void setStrokeColor(int color);

    void setFillColor(int fillColor);

    void setRadius(double radius);

    LatLng getCenter();

    double getRadius();

    void setVisible(boolean visible);

    float getStrokeWidth();

    @Override
    void clear();
}
