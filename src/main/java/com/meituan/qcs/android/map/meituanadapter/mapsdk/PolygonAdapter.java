/*
 * Adapts an SDK polygon to the library's Polygon2 interface. Points are converted with
 * MapConverter when written and again when read, and styling calls go straight to the SDK polygon.
 * No options model is kept, so every getter reads the live SDK object. Calling clear removes the
 * polygon from the map, unregisters the adapter from the overlay manager when one exists and logs
 * the removal.
 */
package com.meituan.qcs.android.map.meituanadapter.mapsdk;

import android.support.annotation.NonNull;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.qcs.android.map.business.MapLogger;
import com.meituan.qcs.android.map.interfaces.Polygon2;
import com.meituan.qcs.android.map.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Polygon;

import java.util.List;

public class PolygonAdapter implements Polygon2 {
  private MeituanMapAdapter2 mapAdapter;
  private Polygon polygon;

  static {
    PaladinResources.register("f2eaa0db9e1e405a7afd036f0e4a838c");
  }

  public PolygonAdapter(final MeituanMapAdapter2 mapAdapter,
      @NonNull final Polygon polygon) {
    this.mapAdapter = mapAdapter;
    this.polygon = polygon;
  }

  @Override
  public void setPoints(final List<LatLng> points) {
    // The list is converted into SDK coordinates here, and getPoints converts the SDK list back on
    // every call.
    polygon.setPoints(MapConverter.toSdkLatLngList(points));
  }

  @Override
  public List<LatLng> getPoints() {
    return MapConverter.toLatLngList(polygon.getPoints());
  }

  @Override
  public void setStrokeColor(final int color) {
    polygon.setStrokeColor(color);
  }

  @Override
  public void setStrokeWidth(final float strokeWidth) {
    polygon.setStrokeWidth(strokeWidth);
  }

  @Override
  public float getStrokeWidth() {
    return polygon.getStrokeWidth();
  }

  @Override
  public void setFillColor(final int color) {
    polygon.setFillColor(color);
  }

  @Override
  public void setZIndex(final int zIndex) {
    polygon.setZIndex(zIndex);
  }

  @Override
  public void clear() {
    polygon.remove();

    // The overlay manager may be null, and in that case only the SDK removal and the log entry
    // take place.
    if (mapAdapter.getOverlayManager() != null) {
      mapAdapter.getOverlayManager().removeListener(this);
    }
    MapLogger
        .logRemove(MeituanMapAdapter2.mapTypeToNative(mapAdapter.getMapType()), this,
            mapAdapter.getPlatform());
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T get() {
    return (T) polygon;
  }

  /**
   * Identity comes from the wrapped SDK polygon, which keeps equals and hashCode consistent for
   * adapters sharing one polygon.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    final PolygonAdapter that = (PolygonAdapter) o;
    return polygon.equals(that.polygon);
  }

  @Override
  public int hashCode() {
    return polygon.hashCode();
  }
}
