package com.meituan.qcs.android.map.interfaces;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

/**
 * One map engine as the map views load it by name: it makes the engine's inner view (plain or
 * texture) together with the host that drives it.
 */
public interface IMapViewAdapter {
    Pair<? extends View, MapHost> createInnerMapView(Context context, AttributeSet attrs, int defStyleAttr);

    Pair<? extends View, MapHost> createInnerTextureMapView(Context context, AttributeSet attrs, int defStyleAttr);
}
