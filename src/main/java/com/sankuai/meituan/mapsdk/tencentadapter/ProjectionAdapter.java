/*
 * Converts between Meituan-model coordinates and screen points through a wrapped Tencent
 * Projection, and wraps that projection's visible region. Null input returns null. Any exception
 * thrown during a conversion is printed and turned into a null result, so callers must handle
 * null.
 */
package com.sankuai.meituan.mapsdk.tencentadapter;

import android.graphics.Point;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.mapsdk.maps.interfaces.IProjection;
import com.sankuai.meituan.mapsdk.maps.model.VisibleRegion;

/**
 * 投影适配器
 */
class ProjectionAdapter implements IProjection {

    static {
        PaladinResources.record("83cfb1329a943a1b2d229fb33eb72607");
    }

    private com.tencent.tencentmap.mapsdk.maps.Projection projection;

    ProjectionAdapter(com.tencent.tencentmap.mapsdk.maps.Projection projection) {
        this.projection = projection;
    }

    @Override
    public com.sankuai.meituan.mapsdk.maps.model.VisibleRegion getVisibleRegion() {
        // Each call builds new wrappers over the region read now; the adapter converts the corners
        // lazily on first request.
        return new VisibleRegion(new VisibleRegionAdapter(projection.getVisibleRegion()));
    }

    @Override
    public Point toScreenLocation(com.sankuai.meituan.mapsdk.maps.model.LatLng latLng) {
        if (latLng == null) {
            return null;
        }

        try {
            // Only latitude and longitude are copied into a new Tencent LatLng.
            return projection.toScreenLocation(new com.tencent.tencentmap.mapsdk.maps.model.LatLng(latLng.latitude, latLng.longitude));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public com.sankuai.meituan.mapsdk.maps.model.LatLng fromScreenLocation(Point screenLatLng) {
        if (screenLatLng == null) {
            return null;
        }

        try {
            // Any exception is printed and gives null, whether it comes from the Tencent call or
            // from MapModelConverter.
            return MapModelConverter.toMeituanLatLng(projection.fromScreenLocation(screenLatLng));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
