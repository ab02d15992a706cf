/*
 * Exposes an SDK visible region as the library's ProjectionSource.
 */
package com.meituan.qcs.android.map.meituanadapter.mapsdk;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.qcs.android.map.interfaces.ProjectionSource;
import com.meituan.qcs.android.map.model.LatLngBounds2;
import com.sankuai.meituan.mapsdk.maps.model.VisibleRegion;

class VisibleRegionAdapter implements ProjectionSource {
  public VisibleRegion visibleRegion;

  static {
    PaladinResources.register("80803b5001f264a5158be8a4b0518946");
  }

  public VisibleRegionAdapter(VisibleRegion visibleRegion) {
    this.visibleRegion = visibleRegion;
  }

  @Override
  public LatLngBounds2 getBounds() {
    // Bounds are converted again on every call, so each call reflects the wrapped region's current
    // bounds.
    return MapConverter.toBoundsInfo(visibleRegion.getLatLngBounds());
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T get() {
    return (T) visibleRegion;
  }
}
