/*
 * Converts between LatLng and screen Point in both directions, and exposes the ProjectionSource
 * that supplies its bounds.
 */
package com.meituan.qcs.android.map.interfaces;

import android.graphics.Point;

import com.meituan.qcs.android.map.model.LatLng;

public interface Projection2 extends ObjectGetter {
    Point toScreenPoint(LatLng latLng);
    LatLng fromScreenPoint(Point screenLocation);
    ProjectionSource getProjectionSource();
}
