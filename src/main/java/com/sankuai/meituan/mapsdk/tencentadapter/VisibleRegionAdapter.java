/*
 * Exposes a Tencent VisibleRegion as Meituan-model bounds and four corner points. Each value is
 * converted with MapModelConverter on its first request and then cached in its own field. Values
 * that were already converted are not recomputed, so they reflect the wrapped region's fields as
 * they stood at that first request.
 */
package com.sankuai.meituan.mapsdk.tencentadapter;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.mapsdk.maps.interfaces.IVisibleRegion;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;

class VisibleRegionAdapter implements IVisibleRegion {

    static {
        PaladinResources.record("344df0302c2ef8f3c5f0e974c3ea34f2");
    }

    /**
     * Each of its fields is read only when the matching getter first needs it.
     */
    private com.tencent.tencentmap.mapsdk.maps.model.VisibleRegion visibleRegion;

    private LatLngBounds bounds;

    private LatLng nearLeft;

    private LatLng nearRight;

    private LatLng farLeft;

    private LatLng farRight;

    VisibleRegionAdapter(com.tencent.tencentmap.mapsdk.maps.model.VisibleRegion visibleRegion) {
        this.visibleRegion = visibleRegion;
    }

    @Override
    public LatLngBounds getLatLngBounds() {
        // The null check also marks "not yet converted". If the converter returns null, the
        // conversion runs again on the next call.
        if (bounds == null) {
            bounds = MapModelConverter.toMeituanLatLngBounds(visibleRegion.latLngBounds);
        }

        return bounds;
    }

    @Override
    public LatLng getNearLeft() {
        if (nearLeft == null) {
            nearLeft = MapModelConverter.toMeituanLatLng(visibleRegion.nearLeft);
        }

        return nearLeft;
    }

    @Override
    public LatLng getNearRight() {
        if (nearRight == null) {
            nearRight = MapModelConverter.toMeituanLatLng(visibleRegion.nearRight);
        }

        return nearRight;
    }

    @Override
    public LatLng getFarLeft() {
        if (farLeft == null) {
            farLeft = MapModelConverter.toMeituanLatLng(visibleRegion.farLeft);
        }

        return farLeft;
    }

    @Override
    public LatLng getFarRight() {
        if (farRight == null) {
            farRight = MapModelConverter.toMeituanLatLng(visibleRegion.farRight);
        }

        return farRight;
    }
}
