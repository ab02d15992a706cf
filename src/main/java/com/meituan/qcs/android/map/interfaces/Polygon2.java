/*
 * Handle to a polygon returned by QcsMap.addPolygon. The whole vertex list, or a single vertex by
 * index, can be replaced, and stroke, fill width and visibility can also be adjusted.
 */
package com.meituan.qcs.android.map.interfaces;

import android.support.annotation.NonNull;

import com.meituan.qcs.android.map.model.LatLng;

import java.util.List;

public interface Polygon2 extends MapObject{

    void setPolygonPoints(@NonNull List<LatLng> polygonPoints);

    List<LatLng> getPolygonPoints();

    void setFillWidth(float fillWidth);
    float getFillWidth();
    void setPoint(int index, LatLng point);
    void setStrokeColor(int strokeColor);
    void setStrokeWidth(float width);
    void setVisible(boolean visible);

    @Override
    void clear();
}
