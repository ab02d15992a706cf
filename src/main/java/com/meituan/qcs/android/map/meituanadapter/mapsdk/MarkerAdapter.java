/*
 * Wraps a map SDK marker behind the library's overlay type, forwarding position, anchor, rotation,
 * animation, z-index and info-window calls to the SDK marker and converting coordinates through
 * MapConverter. Anchors and the last applied icon provider are also kept locally so the getters
 * can answer without asking the SDK marker. Icon changes are posted to the main thread, and
 * rotation can be done either by the SDK or by swapping in pre-rotated icons. Calling clear
 * detaches the adapter from the marker listener registry and the overlay manager, removes the SDK
 * marker and logs the removal.
 */
package com.meituan.qcs.android.map.meituanadapter.mapsdk;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.qcs.android.map.business.GeoUtils;
import com.meituan.qcs.android.map.business.ListenerRegistry;
import com.meituan.qcs.android.map.business.MapLogger;
import com.meituan.qcs.android.map.interfaces.IconProvider;
import com.meituan.qcs.android.map.interfaces.Marker2;
import com.meituan.qcs.android.map.model.BaseOverlay;
import com.meituan.qcs.android.map.model.LatLng;
import com.meituan.qcs.android.map.model.MarkerOptions2;
import com.meituan.qcs.android.map.model.animation.Animation;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory;
import com.sankuai.meituan.mapsdk.maps.model.Marker;

class MarkerAdapter extends BaseOverlay {
  private MeituanMapAdapter2 mapAdapter;

  private Marker marker;
  /**
   * Registry the adapter is removed from in clear.
   */
  private ListenerRegistry<Marker> markerRegistry;
  /**
   * Bound to the main looper, so the work that setIcon posts runs on the main thread whichever
   * thread calls setIcon.
   */
  private Handler handler;
  /**
   * Anchor values seeded from the options and updated by setAnchor, then returned by getAnchorU
   * and getAnchorV; both stay 0 when no options are passed.
   */
  private float anchorX;
  private float anchorY;
  /**
   * Last icon provider applied, or null until the options supply one or a posted setIcon has run.
   */
  private IconProvider icon;

  static {
    PaladinResources.register("af4addae0787895ad3d65eb13b0bbf7c");
  }

  MarkerAdapter(
      final MeituanMapAdapter2 mapAdapter,
      @NonNull final com.sankuai.meituan.mapsdk.maps.model.Marker marker,
      @NonNull ListenerRegistry<Marker> listenerRegistry,
      MarkerOptions2 markerOptions2) {
    super(mapAdapter.overlayManager2);
    this.mapAdapter = mapAdapter;
    this.marker = marker;
    this.markerRegistry = listenerRegistry;
    this.handler = new Handler(Looper.getMainLooper());

    final MarkerOptions2 options = markerOptions2;
    if (options != null) {
      // An icon is only taken when the options carry one, while the anchors are copied whether or
      // not an icon is present.
      if (options.getIcon() != null) {
        icon = options.getIcon();
      }
      anchorX = options.getAnchorU();
      anchorY = options.getAnchorV();
    }
  }

  @Override
  public void clear() {
    // Base cleanup runs first, then the listener registration, the SDK marker, the overlay manager
    // listener and finally the log entry.
    super.clear();

    markerRegistry.removeListener(this);
    marker.remove();

    if (mapAdapter.getOverlayManager() != null) {
      mapAdapter.getOverlayManager().removeListener(this);
    }
    MapLogger.logRemove(MeituanMapAdapter2.mapTypeToNative(mapAdapter.getMapType()), this,
        mapAdapter.getPlatform());
  }

  @Override
  public LatLng getPosition() {
    return MapConverter.toLatLng(marker.getPosition());
  }

  @Override
  public void setPosition(@NonNull LatLng latLng) {
    marker.setPosition(MapConverter.toLatLng(latLng));
  }

  @Override
  public void setIcon(@NonNull final IconProvider iconProvider) {
    if (iconProvider == null) {
      return;
    }

    // Because the update is posted, getIcon keeps returning the previous provider until this
    // runnable has run, and the field changes only after the SDK marker has been given the new
    // bitmap.
    handler.post(new Runnable() {
      @Override
      public void run() {
        final BitmapDescriptor descriptor =
            BitmapDescriptorFactory.fromBitmap(iconProvider.provideIcon(null));
        marker.setIcon(descriptor);
        icon = iconProvider;
      }
    });
  }

  @Override
  public void setAnchor(float anchorU, float anchorV) {
    marker.setAnchor(anchorU, anchorV);
    anchorX = anchorU;
    anchorY = anchorV;
  }

  /**
   * Set when this adapter shows the info window and reset by hideInfoWindow; volatile so a read on
   * another thread sees the latest write.
   */
  private volatile boolean infoWindowShown = false;

  @Override
  public void showInfoWindow() {
    // On the first show, or when the SDK reports the window hidden, the window is shown and the
    // method returns before logging. Once it is already open, map types other than 0 and 2 refresh
    // it in place and types 0 and 2 call show again.
    if (!infoWindowShown || !marker.isInfoWindowShown()) {
      marker.showInfoWindow();
      infoWindowShown = true;
      return;
    }
    final int mapType = mapAdapter.getMapType();
    if (mapType != 0 && mapType != 2) {
      marker.refreshInfoWindow();
    } else {
      marker.showInfoWindow();
    }
    MapLogger
        .logShowInfoWindow(MeituanMapAdapter2.mapTypeToNative(mapAdapter.getMapType()), this,
            mapAdapter.getPlatform());
  }

  @Override
  public void hideInfoWindow() {
    infoWindowShown = false;
    marker.hideInfoWindow();
  }

  @Override
  public boolean isInfoWindowShown() {
    return marker.isInfoWindowShown();
  }

  /**
   * When set, rotation is applied by replacing the icon instead of rotating the SDK marker.
   */
  private Marker2.RotateIconProvider rotateIconProvider;

  @Override
  public void setRotation(float deg) {
    // With a provider, the rotated icon is applied through the posted setIcon and the SDK angle is
    // reset to 0 so the bitmap is not rotated twice. Without one, map types 0 and 2 receive
    // GeoUtils.invertAngle(deg) and all other types receive deg unchanged.
    if (rotateIconProvider != null) {
      final IconProvider icon = rotateIconProvider.getRotatedIcon(deg);
      if (icon != null) {
        setIcon(icon);
      }
      marker.setRotateAngle(0);
    } else {
      final int mapType = mapAdapter.getMapType();
      if (mapType != 0 && mapType != 2) {
        marker.setRotateAngle(deg);
      } else {
        marker.setRotateAngle(GeoUtils.invertAngle(deg));
      }
    }
  }

  @Override
  public void startAnimation(Animation animation) {
    final com.sankuai.meituan.mapsdk.maps.model.animation.Animation animation1 =
        AnimationConverter.convert(animation);
    // The converter can return null, and in that case the animation is skipped.
    if (animation1 != null) {
      marker.startAnimation(animation1);
    }
  }

  @Override
  public void setZIndex(float zIndex) {
    marker.setZIndex(zIndex);
  }

  @Override
  public void setClickable(boolean clickable) {
    marker.setClickable(clickable);
  }

  @Override
  public void setInfoWindowEnabled(boolean infoWindowEnabled) {
    marker.setInfoWindowEnable(infoWindowEnabled);
    // Only on map type 2 does disabling the window also close one that is open, and going through
    // hideInfoWindow resets infoWindowShown as well.
    if (mapAdapter.getMapType() == 2 && !infoWindowEnabled
        && isInfoWindowShown()) {
      hideInfoWindow();
    }
  }

  @Override
  public float getAnchorU() {
    return anchorX;
  }

  @Override
  public float getAnchorV() {
    return anchorY;
  }

  @Nullable
  @Override
  public IconProvider getIcon() {
    return icon;
  }

  /**
   * Equality and hashCode both delegate to the wrapped SDK marker, so two adapters over the same
   * marker compare equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    final MarkerAdapter that = (MarkerAdapter) o;
    return marker.equals(that.marker);
  }

  @Override
  public int hashCode() {
    return marker.hashCode();
  }

  /**
   * Returns the raw SDK marker with an unchecked cast, so a caller asking for the wrong T gets a
   * ClassCastException where it assigns the result.
   */
  @SuppressWarnings("unchecked")
  @Override
  public <T> T get() {
    return (T) marker;
  }
}
