/*
 * Exposes the map to React Native as the view type "RNMapView". It creates one BaseRNMapView per
 * instance, forwards numbered commands and child additions and removals to that view, and applies
 * props directly to the view's map and UI settings. The command ids published by getCommandsMap
 * must match the cases in executeCommand. The tracking-mode and location-config props both write
 * into one location style object kept per view, so a later prop keeps what an earlier one set. The
 * location icon is fetched with Picasso and applied to the map from its callback.
 */
package com.sankuai.meituan.mapsdk.mapview;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.ThemedReactContext;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.mapsdk.maps.CameraUpdate;
import com.sankuai.meituan.mapsdk.maps.CameraUpdateFactory;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.interfaces.LocationSource;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.MyLocationStyle;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

public class BaseRNMapViewManager extends ViewGroupManager {
    /**
     * Map type handed to every view this manager creates.
     */
    private int mapType;
    /**
     * Context of the most recently created view; used to obtain Picasso for icon loads.
     */
    private ThemedReactContext reactContext;
    /**
     * Optional; installed on a map only when showsUserLocation is turned on.
     */
    private LocationSource locationSource;
    // Picasso holds targets weakly, so the location icon's target is kept here until it is called.
    private Target locationIconTarget;
    // One location style per map view, shared by userTrackingMode and userLocationConfig.
    private final Map<BaseRNMapView, MyLocationStyle> locationStyles = new WeakHashMap<BaseRNMapView, MyLocationStyle>();

    static {
        b.a("9bc2a6ce04f4730659a7ed3ee2ea0d0c");
    }

    /**
     * The parent is cast to BaseRNMapView, the only view type this manager creates.
     */
    public void addView(ViewGroup parent, View child, int index) {
        addChild((BaseRNMapView) parent, child, index);
    }

    public View createViewInstance(ThemedReactContext context) {
        return createMapView(context);
    }

    /**
     * Bridge command entry point; ids follow getCommandsMap.
     */
    public void receiveCommand(View view, int commandID, @Nullable ReadableArray args) {
        executeCommand((BaseRNMapView) view, commandID, args);
    }

    public void removeViewAt(ViewGroup parent, int index) {
        removeChild((BaseRNMapView) parent, index);
    }


    public BaseRNMapViewManager(int mapType) {
        this.mapType = mapType;
    }

    public BaseRNMapViewManager(int mapType, LocationSource locationSource) {
        this.mapType = mapType;
        this.locationSource = locationSource;
    }

    /**
     * Each call replaces the stored context, so icon loads use the context of the latest view.
     */
    public BaseRNMapView createMapView(ThemedReactContext reactContext) {
        this.reactContext = reactContext;
        BaseRNMapView mapView = new BaseRNMapView(reactContext, mapType, this);
        return mapView;
    }

    @Override
    public String getName() {
        return "RNMapView";
    }

    @Nullable
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Each of the six event names is registered under a JS callback prop of the same name.
        return MapBuilder.of(
                "onMapReady", MapBuilder.of(
                        "registrationName", "onMapReady"),
               "onPress",  MapBuilder.of(
                        "registrationName", "onPress"),
                "onCameraChange", MapBuilder.of(
                        "registrationName", "onCameraChange"),
                "onCameraChangeComplete", MapBuilder.of(
                        "registrationName", "onCameraChangeComplete"),
                "onSelect", MapBuilder.of(
                        "registrationName", "onSelect"),
                "onDeselect", MapBuilder.of(
                        "registrationName", "onDeselect"));
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // Ids used by the switch in executeCommand; changing one here requires changing the
        // matching case too.
        return MapBuilder.<String, Integer>builder()
                .put("setCamera", 0)
                .put("setBounds", 1)
                .put("setCenterCoordinate", 2)
                .put("fitAllElement", 3)
                .build();
    }

    /**
     * Each command runs in its own try block, so a malformed argument array prints a stack trace
     * instead of propagating. An id not in the switch is ignored. Only setBounds is skipped when
     * args is null; setCamera and setCenterCoordinate return on null, and fitAllElement treats
     * null as no padding.
     */
    public void executeCommand(BaseRNMapView mapView, int commandID, @Nullable ReadableArray args) {
        switch (commandID) {
            case 0:
                try {
                    mapView.setCamera(args);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    if (args != null) {
                        mapView.setBounds(args);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    mapView.setCenterCoordinate(args);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    mapView.fitAllElement(args);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @ReactProp(name = "minZoomLevel")
    public void setMinZoomLevel(BaseRNMapView mapView, float minZoomLevel) {
        if (mapView.getMap() != null) {
            mapView.getMap().setMinZoomLevel(minZoomLevel);
        }
    }

    @ReactProp(name = "maxZoomLevel")
    public void setMaxZoomLevel(BaseRNMapView mapView, float maxZoomLevel) {
        if (mapView.getMap() != null) {
            mapView.getMap().setMaxZoomLevel(maxZoomLevel);
        }
    }

    @ReactProp(name = "zoomLevel")
    public void setZoomLevel(BaseRNMapView mapView, float zoomLevel) {
        // Applies the zoom without animation.
        MTMap map = mapView.getMap();
        if (map != null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(zoomLevel);
            map.moveCamera(cameraUpdate);
        }
    }

    @ReactProp(name = "centerCoordinate")
    public void setCenterCoordinate(BaseRNMapView mapView, ReadableMap center) {
        // Reads latitude and longitude without key checks and moves without animation; a null prop
        // leaves the camera alone.
        MTMap map = mapView.getMap();
        if (center != null && map != null) {
            CameraUpdate cameraUpdate =
                    CameraUpdateFactory.newLatLng(
                            new LatLng(
                                    center.getDouble("latitude"),
                                    center.getDouble("longitude")));
            map.moveCamera(cameraUpdate);
        }
    }

    @ReactProp(name = "showsUserLocation", defaultBoolean = false)
    public void setMyLocationEnabled(BaseRNMapView mapView, boolean isMyLocationEnabled) {
        // When enabling, the location source is installed before location is switched on. Turning
        // location off leaves whatever source was set before.
        if (mapView.getMap() != null) {
            if(isMyLocationEnabled && locationSource!=null){
                mapView.getMap().setLocationSource(locationSource);
            }
            mapView.getMap().setMyLocationEnabled(isMyLocationEnabled);
        }
    }

    @ReactProp(name = "scaleControlsEnabled")
    public void setScaleControlsEnabled(BaseRNMapView mapView, boolean isScaleControlsEnabled) {
        if (mapView.getMap() != null) {
            mapView.getMap().getUiSettings().setScaleControlsEnabled(isScaleControlsEnabled);
        }
    }

    @ReactProp(name = "compassEnabled")
    public void setCompassEnabled(BaseRNMapView mapView, boolean isCompassEnabled) {
        if (mapView.getMap() != null) {
            mapView.getMap().getUiSettings().setCompassEnabled(isCompassEnabled);
        }
    }

    @ReactProp(name = "rotateGesturesEnabled")
    public void setRotateGesturesEnabled(BaseRNMapView mapView, boolean isRotateGesturesEnabled) {
        if (mapView.getMap() != null) {
            mapView.getMap().getUiSettings().setRotateGesturesEnabled(isRotateGesturesEnabled);
        }
    }

    @ReactProp(name = "tiltGesturesEnabled")
    public void setTiltGesturesEnabled(BaseRNMapView mapView, boolean isTiltGesturesEnabled) {
        if (mapView.getMap() != null) {
            mapView.getMap().getUiSettings().setTiltGesturesEnabled(isTiltGesturesEnabled);
        }
    }

    /**
     * Defaults to 1 when the prop is unset. The style object is shared per view with
     * userLocationConfig, so only the type is changed on it.
     */
    @ReactProp(name = "userTrackingMode", defaultInt = 1)
    public void setMyLocationType(BaseRNMapView mapView, int trackingMode) {
        // The style is fetched or created even when the map is null, so the chosen type is kept
        // for a later userLocationConfig call on the same view.
        MyLocationStyle locationStyle = getLocationStyle(mapView);
        // With the default of 1 the mapped type is 0, because 1 has no case in toSdkTrackingMode.
        int myLocationType = toSdkTrackingMode(trackingMode);
        locationStyle.myLocationType(myLocationType);
        if (mapView.getMap() != null) {
            mapView.getMap().setMyLocationStyle(locationStyle);
        }
    }

    @ReactProp(name = "userLocationConfig")
    public void setMyLocationStyle(BaseRNMapView mapView, ReadableMap style) {
        // Requires both a map and a config. The fill colour goes onto the shared style at once,
        // but the style reaches the map only from the Picasso callback. After a successful load it
        // is applied on the UI thread with the icon set; after a failure it is applied without an
        // icon. A null bitmap leaves the map unchanged.
        MTMap map = mapView.getMap();
        if (style != null && map != null) {
            String uri = style.getString("icon");
            final MyLocationStyle locationStyle = getLocationStyle(mapView);
            final int color = style.getInt("circleFillColor");
            locationStyle.radiusFillColor(color);
            //加载BitmapDescriptor的异步接口
            final Picasso concretePicasso = Picasso.with(reactContext);
            // Each call overwrites locationIconTarget, so only the target of the latest load stays
            // strongly held.
            concretePicasso.load(uri).into(locationIconTarget = new Target() {
                @Override
                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom LoadedFrom) {
                    if (bitmap != null) {
                        UiThreadUtil.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // Sets the icon on the shared style object and re-applies
                                        // the whole style, which also carries the fill colour and
                                        // the tracking type set earlier.
                                        BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(bitmap);
                                        locationStyle.myLocationIcon(bd);
                                        map.setMyLocationStyle(locationStyle);
                                    }
                                });
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    map.setMyLocationStyle(locationStyle);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            });
        }
    }

    /**
     * The child joins the view tree before attachChild adds it to the map.
     */
    public void addChild(BaseRNMapView parent, View child, int index) {
        super.addView(parent, child, index);
        parent.attachChild(child);
    }

    /**
     * Detaches first, while getChildAt(index) still returns the child being removed.
     */
    public void removeChild(BaseRNMapView parent, int index) {
        parent.detachChild(parent.getChildAt(index));
        super.removeViewAt(parent, index);
    }

    /**
     * Lazily creates one style per view. The weak keys let an entry go once its view is no longer
     * referenced elsewhere.
     */
    private MyLocationStyle getLocationStyle(BaseRNMapView mapView) {
        MyLocationStyle locationStyle = locationStyles.get(mapView);
        if (locationStyle == null) {
            locationStyle = new MyLocationStyle();
            locationStyles.put(mapView, locationStyle);
        }
        return locationStyle;
    }

    /**
     * Maps the JS tracking mode to the SDK location type: 0 becomes 2, 2 becomes 3, 3 becomes 1,
     * and any other value, including 1, becomes 0.
     */
    private int toSdkTrackingMode(int type) {
        int myLocationType = 0;
        switch (type) {
            case 0:
                myLocationType = 2;
                break;
            case 2:
                myLocationType = 3;
                break;
            case 3:
                myLocationType = 1;
                break;
        }
        return myLocationType;
    }
}
