package com.sankuai.meituan.mapsdk.maps.model;

import android.graphics.Point;

/**
 * Converts between the map's geographic coordinates and the view's screen pixels.
 */
public interface Projection {
    LatLng fromScreenLocation(Point point);

    Point toScreenLocation(LatLng latLng);

    VisibleRegion getVisibleRegion();
}
