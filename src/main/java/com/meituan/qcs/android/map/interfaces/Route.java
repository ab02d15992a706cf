/*
 * Handle returned by QcsMap.addRoute. getPoints may return null, so check it before iterating.
 */
package com.meituan.qcs.android.map.interfaces;

import android.support.annotation.Nullable;

import com.meituan.qcs.android.map.model.LatLng;

import java.util.List;

public interface Route extends MapObject {

    @Nullable
    List<LatLng> getPoints();

    int getProgressIndex();

}
