/*
 * Forwards the library's map UI toggles (gestures, controls, compass, scale and logo placement) to
 * the SDK's UiSettings. Logo positions are translated into the SDK's codes, and the requested logo
 * position and zoom-control flag are also recorded in fields.
 */
package com.meituan.qcs.android.map.meituanadapter.mapsdk;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.qcs.android.map.interfaces.UiSettings;

class UiSettingsAdapter implements UiSettings {
  private com.sankuai.meituan.mapsdk.maps.UiSettings sdkSettings;

  /**
   * Holds the raw position last requested, including values the switch maps to 0, and is -1 until
   * setLogoPosition is first called.
   */
  private int logoPosition = -1;
  private boolean zoomControlsEnabled;

  static {
    PaladinResources.register("3513894cd929fdc9aa810cf1a310cfe5");
  }

  UiSettingsAdapter(com.sankuai.meituan.mapsdk.maps.UiSettings sdkSettings) {
    this.sdkSettings = sdkSettings;
  }

  @Override
  public void setScaleEnabled(boolean enabled) {
    sdkSettings.setScaleControlsEnabled(enabled);
  }

  @Override
  public void setLogoPosition(int position) {
    this.logoPosition = position;

    int sdkPosition;
    // Only 1 and 2 pass through unchanged, and every other value, such as -1 or 3, becomes 0.
    switch (position) {
      case 1:
        sdkPosition = 1;

        break;
      case 2:
        sdkPosition = 2;

        break;
      default:
        sdkPosition = 0;
    }

    sdkSettings.setLogoPosition(sdkPosition);
  }

  @Override
  public void setZoomGesturesEnabled(boolean enabled) {
    sdkSettings.setZoomGesturesEnabled(enabled);
  }

  @Override
  public void setScrollGesturesEnabled(boolean enabled) {
    sdkSettings.setScrollGesturesEnabled(enabled);
  }

  @Override
  public void setZoomControlsEnabled(boolean enabled) {
    this.zoomControlsEnabled = enabled;
    sdkSettings.setZoomControlsEnabled(enabled);
  }

  @Override
  public void setCompassEnabled(boolean enabled) {
    sdkSettings.setCompassEnabled(enabled);
  }

  @Override
  public void setMyLocationButtonEnabled(boolean enabled) {
    sdkSettings.setMyLocationButtonEnabled(enabled);
  }

  @Override
  public void setRotateGesturesEnabled(boolean enabled) {
    sdkSettings.setRotateGesturesEnabled(enabled);
  }

  @Override
  public void setTiltGesturesEnabled(boolean enabled) {
    sdkSettings.setTiltGesturesEnabled(enabled);
  }

  @Override
  public void setGestureScaleByMapCenter(boolean gestureScaleByMapCenter) {
    sdkSettings.setGestureScaleByMapCenter(gestureScaleByMapCenter);
  }

  /**
   * Returns the wrapped SDK settings with an unchecked cast chosen by the caller.
   */
  @SuppressWarnings("unchecked")
  @Override
  public <T> T get() {
    return (T) sdkSettings;
  }
}
