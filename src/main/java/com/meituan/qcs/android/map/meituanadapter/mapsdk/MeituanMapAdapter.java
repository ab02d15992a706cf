/*
 * Factory that builds the SDK's map views for the host. Each call makes a fresh MapView or
 * TextureMapView using the stored map type and pairs it with a MapHost wrapper that drives its
 * lifecycle and exposes the map.
 */
package com.meituan.qcs.android.map.meituanadapter.mapsdk;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import com.meituan.android.paladin.Paladin;
import com.meituan.qcs.android.map.interfaces.IMapViewAdapter;
import com.meituan.qcs.android.map.interfaces.MapHost;
import com.sankuai.meituan.mapsdk.maps.MapView;
import com.sankuai.meituan.mapsdk.maps.TextureMapView;

/**
 * MAPSDK MapView适配
 */
@Keep
class MeituanMapAdapter implements IMapViewAdapter {
    static {
        Paladin.register("652cc3ad3333d7f5509cb651c20aa0d5");
    }

    /**
     * Map type fixed at construction and applied to every view this adapter creates.
     */
    private final int mMapType;

    MeituanMapAdapter(int mapType) {
        mMapType = mapType;
    }

    @Override
    public Pair<? extends View, MapHost> createInnerMapView(Context context, AttributeSet attributeSet, int tilePlatformId) {
        // The map type is given to both the constructor and setMapType.
        MapView view = new MapView(context, mMapType);
        view.setMapType(mMapType);
        MeituanMapViewImpl impl = new MeituanMapViewImpl(view);

        return new Pair<>(view, impl);
    }

    @Override
    public Pair<? extends View, MapHost> createInnerTextureMapView(Context context, @Nullable AttributeSet attrs, int tilePlatformId) {
        // Same steps as the plain view, but with the texture-based view and its wrapper.
        TextureMapView view = new TextureMapView(context, mMapType);
        view.setMapType(mMapType);
        MeituanTextureMapViewImpl impl = new MeituanTextureMapViewImpl(view);

        return new Pair<>(view, impl);
    }

}
