package com.meituan.android.mrn.component.map.view.map;

import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.Event;
import com.meituan.android.mrn.component.map.MRNMapExtraProvider;
import com.meituan.android.mrn.component.map.utils.ConvertUtil;
import com.meituan.android.mrn.component.map.utils.MapUtils;
import com.meituan.android.mrn.component.map.view.childview.MRNMapChildView;
import com.meituan.android.mrn.component.map.view.childview.MRNMarkerView;
import com.meituan.qcs.android.map.interfaces.MapHost;
import com.meituan.qcs.android.map.interfaces.Marker2;
import com.meituan.qcs.android.map.interfaces.QcsMap;
import com.meituan.qcs.android.map.model.CameraPosition2;
import com.meituan.qcs.android.map.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * What the plain and the texture RN map view share: the map objects (markers, lines ...) the RN
 * side puts in it, which it adds to and removes from the map, and the map's events, which it
 * sends to the RN side (press, load, camera change, marker press).
 */
public class MRNMapViewDelegate<T extends ViewGroup & IMRNMapView> {
    private final T mapView;
    private final ThemedReactContext context;
    private final MRNMapExtraProvider mapExtraProvider;
    private final List<View> features = new ArrayList<>();
    private QcsMap map;

    public MRNMapViewDelegate(T mapView, ThemedReactContext context, MRNMapExtraProvider mapExtraProvider,
            ConvertUtil.BizInfo bizInfo, long createTimestamp, boolean texture) {
        this.mapView = mapView;
        this.context = context;
        this.mapExtraProvider = mapExtraProvider;
    }

    /** The map of the view, its listeners set on first use. */
    public QcsMap getMap() {
        if (map == null) {
            map = ((MapHost) mapView).getMap();
            if (map != null) {
                listen(map);
            }
        }
        return map;
    }

    private void listen(final QcsMap map) {
        map.setMapClickListener(new QcsMap.MapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                dispatch(new MapReactEvents.MapPressReactEvent(mapView.getId(), MapUtils.makeClickEventData(map, latLng)));
            }
        });
        map.setMapLoadedListener(new QcsMap.MapLoadedListener() {
            @Override
            public void onMapLoaded() {
                dispatch(new MapReactEvents.MapLoadedReactEvent(mapView.getId()));
            }
        });
        map.setCameraChangeListener(new QcsMap.CameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition2 position) {
                dispatch(new MapReactEvents.MapChangeReactEvent(mapView.getId(), position.target, position.zoom, true));
            }

            @Override
            public void onCameraChangeFinish(CameraPosition2 position) {
                dispatch(new MapReactEvents.MapChangeReactEvent(mapView.getId(), position.target, position.zoom, false));
            }
        });
        map.setMarkerClickListener(new QcsMap.MarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker2 marker) {
                for (View feature : features) {
                    if (feature instanceof MRNMarkerView && ((MRNMarkerView) feature).getFeature() == marker) {
                        ((MRNMarkerView) feature).onClick();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void dispatch(Event event) {
        UIManagerModule uiManager = context.getNativeModule(UIManagerModule.class);
        if (uiManager != null) {
            uiManager.getEventDispatcher().dispatchEvent(event);
        }
    }

    /** A map object view the RN side puts at the index; it goes on the map. */
    public void addFeature(View child, int index) {
        if (child instanceof MRNMarkerView) {
            ((MRNMarkerView) child).setParentMapView(mapView);
        }
        features.add(Math.min(Math.max(index, 0), features.size()), child);
        if (child instanceof MRNMapChildView && getMap() != null) {
            ((MRNMapChildView) child).addToMap(map);
        }
    }

    public int getFeatureCount() {
        return features.size();
    }

    public View getFeatureAt(int index) {
        return features.get(index);
    }

    /** The map object view at the index leaves the map. */
    public void removeFeatureAt(int index) {
        View child = features.remove(index);
        if (child instanceof MRNMapChildView) {
            ((MRNMapChildView) child).removeFromMap(map);
        }
    }

    /** Applies the business's custom map style of the given type. */
    public void setMapStyle(String type) {
        if (mapExtraProvider != null && getMap() != null) {
            mapExtraProvider.updateCustomMapStyle(type, context, map);
        }
    }

    /** Takes every object off the map and ends the map. */
    public void onDestroy() {
        while (!features.isEmpty()) {
            removeFeatureAt(features.size() - 1);
        }
        ((MapHost) mapView).onDestroy();
    }
}
