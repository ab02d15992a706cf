/*
 * Converts between geographic coordinates and screen pixels through an SDK projection, using
 * MapConverter to translate between the library's and the SDK's LatLng types. getProjectionSource
 * wraps the projection's current visible region in a new VisibleRegionAdapter on each call.
 */
package com.meituan.qcs.android.map.meituanadapter.mapsdk;

import android.graphics.Point;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.qcs.android.map.interfaces.ProjectionSource;
import com.meituan.qcs.android.map.interfaces.Projection2;
import com.meituan.qcs.android.map.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Projection;

class ProjectionAdapter implements Projection2 {
  private Projection projection;

  static {
    PaladinResources.register("894b4fddd6abc444ea101ad2ffb31714");
  }

  public ProjectionAdapter(final Projection projection) {
    this.projection = projection;
  }

  @Override
  public ProjectionSource getProjectionSource() {
    // A new wrapper is built on every call around whatever visible region the SDK returns at that
    // moment.
    return new VisibleRegionAdapter(projection.getVisibleRegion());
  }

  @Override
  public Point toScreenPoint(final LatLng latLng) {
    return projection.toScreenLocation(MapConverter.toLatLng(latLng));
  }

  @Override
  public LatLng fromScreenPoint(final Point point) {
    return MapConverter.toLatLng(projection.fromScreenLocation(point));
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T get() {
    return (T) projection;
  }
}
