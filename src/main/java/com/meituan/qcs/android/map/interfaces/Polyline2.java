/*
 * Handle to a polyline returned by QcsMap.addPolyline. Its points, color, border color, width,
 * z-order and visibility can be changed.
 */
package com.meituan.qcs.android.map.interfaces;

import com.meituan.qcs.android.map.model.LatLng;

import java.util.List;

public interface Polyline2 extends MapObject {
    void setPoints(List<LatLng> points);

    List<LatLng> getPoints();

    void setColor(int color);

    void setBorderColor(int color);

    void setWidth(float width);

    float getWidth();

    void setZIndex(int zIndex);

    void setVisible(boolean visible);

    @Override
    void clear();
}
