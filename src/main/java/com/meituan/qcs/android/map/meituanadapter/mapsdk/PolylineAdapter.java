/*
 * Adapts an SDK polyline to the library's Polyline2 interface and optionally mirrors each change
 * into a PolylineOptions2 model. Every setter writes to the SDK polyline first and then to the
 * model when one exists, which keeps the model in step with what is drawn. On map types 0 and 2,
 * eraseTo rebuilds the line from a copy of that model instead of calling the SDK's eraseTo, so the
 * model must be present for erasing to work there. Calling clear removes the line, unregisters the
 * adapter from the overlay manager and logs the removal.
 */
package com.meituan.qcs.android.map.meituanadapter.mapsdk;

import android.support.annotation.NonNull;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.qcs.android.map.business.MapLogger;
import com.meituan.qcs.android.map.interfaces.Polyline2;
import com.meituan.qcs.android.map.model.LatLng;
import com.meituan.qcs.android.map.model.PolylineOptions2;
import com.sankuai.meituan.mapsdk.maps.model.Polyline;

import java.util.Arrays;
import java.util.List;

class PolylineAdapter implements Polyline2 {
  private MeituanMapAdapter2 mapAdapter;

  private Polyline polyline;
  /**
   * Optional mirror of the line's options, read by getStyle and eraseTo; it may be null.
   */
  private PolylineOptions2 model;

  static {
    PaladinResources.register("045b971ce561594ab252b3a4dc7d2b68");
  }

  public PolylineAdapter(MeituanMapAdapter2 mapAdapter, @NonNull Polyline polyline,
      PolylineOptions2 model) {
    this.mapAdapter = mapAdapter;
    this.polyline = polyline;
    this.model = model;
  }

  @Override
  public void clear() {
    polyline.remove();

    if (mapAdapter.getOverlayManager() != null) {
      mapAdapter.getOverlayManager().removeListener(this);
    }
    MapLogger.logRemove(MeituanMapAdapter2.mapTypeToNative(mapAdapter.getMapType()), this,
        mapAdapter.getPlatform());
  }

  @Override
  public List<LatLng> getPoints() {
    return MapConverter.toLatLngList(polyline.getPoints());
  }

  @Override
  public void setPoints(@NonNull List<LatLng> points) {
    polyline.setPoints(MapConverter.toSdkLatLngList(points));
    if (model != null) {
      model.setPoints(points);
    }
  }

  @Override
  public float getWidth() {
    return polyline.getWidth();
  }

  @Override
  public void setWidth(float width) {
    polyline.setWidth(width);
    if (model != null) {
      model.setWidth(width);
    }
  }

  @Override
  public void setColor(int color) {
    polyline.setColor(color);

    if (model != null) {
      // Only arrow and solid styles have their colour updated, and any other style in the model
      // keeps its old colour.
      final PolylineOptions2.LineStyle style = getStyle();
      if (style != null) {
        if (style instanceof PolylineOptions2.ArrowLineStyle) {
          ((PolylineOptions2.ArrowLineStyle) style).setColor(color);
        } else if (style instanceof PolylineOptions2.SolidLineStyle) {
          ((PolylineOptions2.SolidLineStyle) style).setColor(color);
        }
      }
    }
  }

  @Override
  public void setZIndex(float zIndex) {
    // The SDK takes an int, so the value is truncated (2.9 becomes 2) while the model keeps the
    // float 2.9.
    polyline.setZIndex((int) zIndex);
    if (model != null) {
      model.setZIndex(zIndex);
    }
  }

  @Override
  public void setVisible(boolean visible) {
    polyline.setVisible(visible);
    if (model != null) {
      model.setVisible(visible);
    }
  }

  public PolylineOptions2.LineStyle getStyle() {
    if (model == null) {
      return null;
    }
    return model.getStyle();
  }

  @Override
  public void eraseTo(int pointIndex, LatLng eraseTo) {
    final int mapType = mapAdapter.getMapType();
    // Map types other than 0 and 2 use the SDK's own erase, and the rest rebuild the line from a
    // copy of the model.
    if (mapType != 0 && mapType != 2) {
      polyline.eraseTo(pointIndex, MapConverter.toLatLng(eraseTo));
    } else {
      if (model == null) {
        return;
      }

      final PolylineOptions2 optClone = model.copy();

      final List<LatLng> points = optClone.getPoints();
      if (points == null || points.isEmpty()) {
        return;
      }

      final int size = points.size();
      final int maxIndex = Math.max(size - 1, 0);
      // The index is clamped into the point range: with 5 points, 7 becomes 4 and -1 becomes 0.
      final int startIndex = Math.min(Math.max(0, pointIndex), maxIndex);

      final int type = model.getType();
      // Type 3 keeps the point count and overwrites every earlier point with the point at
      // startIndex, so [A,B,C,D,E] with startIndex 2 becomes [C,C,C,D,E], and only the points are
      // pushed to the SDK.
      if (type == 3) {
        final LatLng latLng = points.get(startIndex);
        for (int i = 0; i < startIndex; ++i) {
          points.set(i, latLng);
        }
        polyline.setPoints(MapConverter.toSdkLatLngList(points));
      } else {
        // Other types drop the points before startIndex and then reapply the whole copied options
        // through setOptions.
        optClone.setPoints(points.subList(startIndex, size));
        if (optClone.getLineType() == 1) {
          final int[] colors = optClone.getColors();
          final int[] indexes = optClone.getIndexes();
          if (colors != null && indexes != null) {
            final int maxClrIndex = Math.max(colors.length - 1, 0);
            // The colour start is clamped to the colour array rather than the point list.
            final int fromIndex = Math.min(Math.max(0, pointIndex), maxClrIndex);

            final int[] newColors = Arrays.copyOfRange(colors, fromIndex, colors.length);
            final int[] newIndexes = Arrays.copyOfRange(indexes, fromIndex, indexes.length);

            // The remaining indexes are rebased so the first one is 0 and any negative result is
            // clamped to 0, so [0,3,6,9] cut from position 2 becomes [6,9] and then [0,3].
            if (newIndexes.length > 0) {
              int deduct = newIndexes[0];
              for (int i = 0; i < newIndexes.length; i++) {
                newIndexes[i] -= deduct;
                if (newIndexes[i] < 0) {
                  newIndexes[i] = 0;
                }
              }
            }

            optClone.setColors(newColors, newIndexes);
          }
        }
        polyline.setOptions(MapConverter.toPolylineOptions(mapAdapter.getMapType(), optClone));
      }
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    final PolylineAdapter that = (PolylineAdapter) o;
    return polyline.equals(that.polyline);
  }

  @Override
  public int hashCode() {
    return polyline.hashCode();
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T get() {
    return (T) polyline;
  }
}
