package com.sankuai.meituan.mapsdk.maps.interfaces;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.sankuai.meituan.mapsdk.maps.MTMap;

/**
 * A map engine's adapter: it makes the engine's view for a map view to hold, and hands out that
 * view's lifecycle host, its map and the engine type (0 Gaode, 1 Tencent, 2 Baidu).
 */
public interface IMapAdapter {
    View getInnerMapView(Context context);

    View getInnerMapView(Context context, AttributeSet attr, int defStyle);

    IMapView getMapView();

    MTMap getMap();

    int getMapType();
}
