/*
 * Adapts a Tencent TextureMapView to the IMapView interface. Lifecycle, size and visibility calls
 * are forwarded to the wrapped view only when it is non-null, so calls made without a view are
 * dropped silently. getUiSettings wraps the map's Tencent settings in a UiSettingsAdapter inside a
 * UiSettings; it builds this once and then reuses it. setMapStyle parses a numeric string and
 * turns it into a Tencent style code before applying it to the map.
 */
package com.sankuai.meituan.mapsdk.tencentadapter;

import android.os.Bundle;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.mapsdk.maps.UiSettings;
import com.sankuai.meituan.mapsdk.maps.interfaces.IMapView;
import com.tencent.tencentmap.mapsdk.maps.TextureMapView;

/**
 * MapView与腾讯MapView的适配层
 * <p>
 * 生命周期调用转发给腾讯的MapView
 */
class MapViewAdapter2 implements IMapView {

    static {
        PaladinResources.record("2e19a5e5686c512478455908fd7f420d");
    }

    /**
     * May be null; every forwarding method checks it first, so a null view turns those calls into
     * no-ops.
     */
    private TextureMapView mapView;

    /**
     * Built on the first successful getUiSettings call and cached; it is never rebuilt afterwards.
     */
    private UiSettings uiSettings;

    MapViewAdapter2(TextureMapView tencentMapView) {
        mapView = tencentMapView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onResume() {
        if (mapView != null)
            mapView.onResume();
    }

    @Override
    public void onPause() {
        if (mapView != null)
            mapView.onPause();
    }

    @Override
    public void onStart() {
        if (null != mapView) {
            mapView.onStart();
        }
    }

    @Override
    public void onStop() {
        if (null != mapView) {
            mapView.onStop();
        }
    }

    @Override
    public void setExitSync(boolean exitsnyc) {

    }

    @Override
    public void onDestroy() {
        if (mapView != null)
            mapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (mapView != null)
            mapView.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public UiSettings getUiSettings() {
        // Returns null until both the view and its map exist; nothing is cached in that case, so a
        // later call can still build the wrapper.
        if (mapView != null && mapView.getMap() != null) {
            if (uiSettings == null) {
                uiSettings = new UiSettings(new UiSettingsAdapter(mapView.getMap().getUiSettings()));
            }

            return uiSettings;
        }

        return null;
    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void setVisibility(int v) {
        if (mapView != null) {
            mapView.setVisibility(v);
        }
    }

    @Override
    public void setMapStyle(String f) {
        if (mapView != null && mapView.getMap() != null) {
            // f must parse as an int, because Integer.valueOf throws NumberFormatException on
            // anything else and nothing here catches it. Traced: "2" sends 2, "1" sends 1000, and
            // "5" goes to the last branch and sends 5 unchanged.
            if (Integer.valueOf(f) == 2) {
                mapView.getMap().setMapStyle(2);
            } else if (Integer.valueOf(f) == 1) {
                mapView.getMap().setMapStyle(1000);
            } else {
                mapView.getMap().setMapStyle(Integer.valueOf(f));
            }
        }
    }

}
