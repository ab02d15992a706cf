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
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.c;
import com.sankuai.meituan.mapsdk.maps.interfaces.l;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.i;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * View manager for the "RNMapView" component. It forwards child add/remove and commands to
 * BaseRNMapView.
 */
public class BaseRNMapViewManager extends ViewGroupManager {
    private int mapType;
    private ThemedReactContext reactContext;
    private l locationSource;

    static {
        b.a("9bc2a6ce04f4730659a7ed3ee2ea0d0c");
    }

    public void addView(ViewGroup parent, View child, int index) {
        addChild((BaseRNMapView) parent, child, index);
    }

    public View createViewInstance(ThemedReactContext context) {
        return createMapView(context);
    }

    public void receiveCommand(View view, int commandID, @Nullable ReadableArray args) {
        executeCommand((BaseRNMapView) view, commandID, args);
    }

    public void removeViewAt(ViewGroup parent, int index) {
        removeChild((BaseRNMapView) parent, index);
    }


    public BaseRNMapViewManager(int mapType) {
        this.mapType = mapType;
    }

    public BaseRNMapViewManager(int mapType,l locationSource) {
        this.mapType = mapType;
        this.locationSource = locationSource;
    }

    /**
     * Only the most recent context is kept. setMyLocationStyle uses it for Picasso.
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
        // These ids must match the cases in executeCommand, because JS sends the numbers from this
        // map.
        return MapBuilder.c()
                .a("setCamera", 0)
                .a("setBounds", 1)
                .a("setCenterCoordinate", 2)
                .a("fitAllElement", 3)
                .a();
    }

    /**
     * Each command catches and prints its own exception, so malformed arguments from JS do not
     * propagate. Unknown ids are ignored. setBounds is skipped for null args.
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

    @ReactProp(a = "minZoomLevel")
    public void setMinZoomLevel(BaseRNMapView mapView, float minZoomLevel) {
        if (mapView.getMap() != null) {
            mapView.getMap().b(minZoomLevel);
        }
    }

    @ReactProp(a = "maxZoomLevel")
    public void setMaxZoomLevel(BaseRNMapView mapView, float maxZoomLevel) {
        if (mapView.getMap() != null) {
            mapView.getMap().a(maxZoomLevel);
        }
    }

    @ReactProp(a = "zoomLevel")
    public void setZoomLevel(BaseRNMapView mapView, float zoomLevel) {
        MTMap map = mapView.getMap();
        if (map != null) {
            com.sankuai.meituan.mapsdk.maps.b cameraUpdate = c.a(zoomLevel);
            map.a(cameraUpdate);
        }
    }

    @ReactProp(a = "centerCoordinate")
    public void setCenterCoordinate(BaseRNMapView mapView, ReadableMap center) {
        MTMap map = mapView.getMap();
        if (center != null && map != null) {
            com.sankuai.meituan.mapsdk.maps.b cameraUpdate =
                    c.a(
                            new LatLng(
                                    center.d("latitude"),
                                    center.d("longitude")));
            map.a(cameraUpdate);
        }
    }

    /**
     * The location source is installed only when enabling and only if one was supplied. The
     * enabled flag itself is applied in both cases.
     */
    @ReactProp(a = "showsUserLocation", f = false)
    public void setMyLocationEnabled(BaseRNMapView mapView, boolean isMyLocationEnabled) {
        if (mapView.getMap() != null) {
            if(isMyLocationEnabled && locationSource!=null){
                mapView.getMap().a(locationSource);
            }
            mapView.getMap().a(isMyLocationEnabled);
        }
    }

    @ReactProp(a = "scaleControlsEnabled")
    public void setScaleControlsEnabled(BaseRNMapView mapView, boolean isScaleControlsEnabled) {
        if (mapView.getMap() != null) {
            mapView.getMap().c().a(isScaleControlsEnabled);
        }
    }

    @ReactProp(a = "compassEnabled")
    public void setCompassEnabled(BaseRNMapView mapView, boolean isCompassEnabled) {
        if (mapView.getMap() != null) {
            mapView.getMap().c().e(isCompassEnabled);
        }
    }

    @ReactProp(a = "rotateGesturesEnabled")
    public void setRotateGesturesEnabled(BaseRNMapView mapView, boolean isRotateGesturesEnabled) {
        if (mapView.getMap() != null) {
            mapView.getMap().c().c(isRotateGesturesEnabled);
        }
    }

    @ReactProp(a = "tiltGesturesEnabled")
    public void setTiltGesturesEnabled(BaseRNMapView mapView, boolean isTiltGesturesEnabled) {
        if (mapView.getMap() != null) {
            mapView.getMap().c().d(isTiltGesturesEnabled);
        }
    }

    /**
     * Defaults to 1 when the prop is unset. A fresh style object is built on each call, so only
     * the type is set on it.
     */
    @ReactProp(a = "userTrackingMode", e = 1)
    public void setMyLocationType(BaseRNMapView mapView, int trackingMode) {
        i locationStyle = new i();
        int myLocationType = toSdkTrackingMode(trackingMode);
        locationStyle.b(myLocationType);
        if (mapView.getMap() != null) {
            mapView.getMap().a(locationStyle);
        }
    }

    /**
     * The fill color is set right away, and the icon loads asynchronously. On success the bitmap
     * is added on the UI thread before the style is applied. On failure the style is applied
     * without an icon.
     */
    @ReactProp(a = "userLocationConfig")
    public void setMyLocationStyle(BaseRNMapView mapView, ReadableMap style) {
        MTMap map = mapView.getMap();
        if (style != null && map != null) {
            String uri = style.f("icon");
            final i locationStyle = new i();
            final int color = style.e("circleFillColor");
            locationStyle.a(color);
            //加载BitmapDescriptor的异步接口
            final Picasso concretePicasso = Picasso.with(reactContext);
            concretePicasso.load(uri).into(new Target() {
                @Override
                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom LoadedFrom) {
                    if (bitmap != null) {
                        UiThreadUtil.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        com.sankuai.meituan.mapsdk.maps.model.a bd = com.sankuai.meituan.mapsdk.maps.model.b.a(bitmap);
                                        locationStyle.a(bd);
                                        map.a(locationStyle);
                                    }
                                });
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    map.a(locationStyle);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            });
        }
    }

    /**
     * The parent's add runs first, so the child is already in the view hierarchy when attachChild
     * sees it.
     */
    public void addChild(BaseRNMapView parent, View child, int index) {
        super.addView(parent, child, index);
        parent.attachChild(child);
    }

    public void removeChild(BaseRNMapView parent, int index) {
        // The child is looked up by index, so this must run before super.removeViewAt shifts the
        // indices.
        parent.detachChild(parent.getChildAt(index));
        super.removeViewAt(parent, index);
    }

    /**
     * Maps 0 to 2, 2 to 3 and 3 to 1. Any other value, including the prop default 1, maps to 0.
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
