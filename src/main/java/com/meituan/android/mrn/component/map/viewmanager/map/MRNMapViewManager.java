package com.meituan.android.mrn.component.map.viewmanager.map;

import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.meituan.android.mrn.component.map.view.map.IMRNMapView;
import com.meituan.android.mrn.component.map.view.map.MapReactEvents;

import java.util.Map;

/**
 * The base of the RN map view managers (one per map engine and view kind): the map objects the RN
 * side nests in a map view go to the view's delegate, which puts them on the map; the map's
 * events reach the RN side under their names.
 */
public abstract class MRNMapViewManager extends ViewGroupManager<ViewGroup> {

    @Override
    public void addView(ViewGroup parent, View child, int index) {
        ((IMRNMapView) parent).getMapViewDelegate().addFeature(child, index);
    }

    @Override
    public int getChildCount(ViewGroup parent) {
        return ((IMRNMapView) parent).getMapViewDelegate().getFeatureCount();
    }

    @Override
    public View getChildAt(ViewGroup parent, int index) {
        return ((IMRNMapView) parent).getMapViewDelegate().getFeatureAt(index);
    }

    @Override
    public void removeViewAt(ViewGroup parent, int index) {
        ((IMRNMapView) parent).getMapViewDelegate().removeFeatureAt(index);
    }

    @Override
    public void onDropViewInstance(ViewGroup view) {
        ((IMRNMapView) view).getMapViewDelegate().onDestroy();
        super.onDropViewInstance(view);
    }

    @ReactProp(name = "mapStyle")
    public void setMapStyle(ViewGroup view, String type) {
        ((IMRNMapView) view).getMapViewDelegate().setMapStyle(type);
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.<String, Object>of(
                MapReactEvents.MapPressReactEvent.ON_MAP_PRESS, MapBuilder.of("registrationName", "onPress"),
                MapReactEvents.MapLoadedReactEvent.ON_MAP_LOADED, MapBuilder.of("registrationName", "onMapLoaded"),
                MapReactEvents.MapReadyReactEvent.ON_MAP_READY, MapBuilder.of("registrationName", "onMapReady"),
                MapReactEvents.MapChangeReactEvent.ON_MAP_CHANGE, MapBuilder.of("registrationName", "onChange"),
                MapReactEvents.MapMarkerPressReactEvent.ON_MARKER_PRESS, MapBuilder.of("registrationName", "onMarkerPress"));
    }
}
