/*
 * Adapts a Tencent MapView to the IMapView interface by forwarding the host's lifecycle and size
 * callbacks to the wrapped view. Every forward is guarded against a null view. The UiSettings
 * wrapper is built over the Tencent map's settings on first request and then cached. Low-memory,
 * hidden-state, create and save-state callbacks are accepted but do nothing.
 */
package com.sankuai.meituan.mapsdk.tencentadapter;

import android.os.Bundle;

import com.meituan.android.paladin.Paladin;
import com.sankuai.meituan.mapsdk.maps.UiSettings;
import com.sankuai.meituan.mapsdk.maps.interfaces.IMapView;
import com.tencent.tencentmap.mapsdk.maps.MapView;

class MapViewAdapter implements IMapView {
    private MapView mapView;
    /**
     * Built on the first getUiSettings call that sees a non-null view, and reused on every later
     * call.
     */
    private UiSettings uiSettings;

    static {
        Paladin.record("a03749f5aff564df61079ad6d949d1dc");
    }

    /**
     * The MapView may be null. The lifecycle forwards below then do nothing, as do setVisibility
     * and setMapStyle, and getUiSettings returns null.
     */
    MapViewAdapter(MapView mapView) {
        this.mapView = mapView;
    }


    @Override
    public void onResume() {
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onStart() {
        if (mapView != null) {
            mapView.onStart();
        }
    }

    @Override
    public void onStop() {
        if (mapView != null) {
            mapView.onStop();
        }
    }

    @Override
    public void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    /**
     * The low-memory signal is not passed on, so the Tencent view never receives it through this
     * adapter.
     */
    @Override
    public void onLowMemory() {
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (mapView != null) {
            mapView.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    public UiSettings getUiSettings() {
        if (uiSettings == null && mapView != null) {
            // The Meituan UiSettings wraps a UiSettingsAdapter around the Tencent map's own
            // settings, so changes made through it act on the live map.
            uiSettings = new UiSettings(new UiSettingsAdapter(mapView.getMap().getUiSettings()));
        }

        return uiSettings;
    }

    @Override
    public void setVisibility(int visibility) {
        if (mapView != null) {
            mapView.setVisibility(visibility);
        }
    }

    @Override
    public void setMapStyle(String style) {
        if (mapView == null) {
            return;
        }
        // style "1" is mapped to the Tencent style id 1000
        if (Integer.valueOf(style) == 2) {
            mapView.getMap().setMapStyle(2);
        } else if (Integer.valueOf(style) == 1) {
            mapView.getMap().setMapStyle(1000);
        } else {
            mapView.getMap().setMapStyle(Integer.valueOf(style));
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }

    @Override
    public void onCreate(Bundle bundle) {

    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {

    }


}
