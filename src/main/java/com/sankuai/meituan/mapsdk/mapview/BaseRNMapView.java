/*
 * Wraps the map SDK's texture map view as a React Native view. The constructor starts the map
 * lifecycle at once, then ties it to the host's resume, pause and destroy events. Overlay children
 * passed through attachChild and detachChild are added to or removed from the map, and tracked in
 * an overlay list and a marker index keyed by marker id. The camera commands read their arguments
 * from the bridge array and either move or animate the camera. fitAllElement uses the tracked
 * overlays to frame everything attached to the map.
 */
package com.sankuai.meituan.mapsdk.mapview;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.uimanager.ThemedReactContext;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.mapsdk.maps.CameraUpdate;
import com.sankuai.meituan.mapsdk.maps.CameraUpdateFactory;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.TextureMapView;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.overlay.MapOverlay;
import com.sankuai.meituan.mapsdk.overlay.RNCircle;
import com.sankuai.meituan.mapsdk.overlay.RNMarker;
import com.sankuai.meituan.mapsdk.overlay.RNPolygon;
import com.sankuai.meituan.mapsdk.overlay.RNPolyline;
import com.dianping.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseRNMapView extends TextureMapView {

    private MTMap map;
    private final BaseRNMapViewManager viewManager;
    private ViewAttacherGroup viewAttacher;
    private final EventDispatcher eventDispatcher;
    /**
     * Every MapOverlay child attached through attachChild, in attach order; fitAllElement frames
     * exactly these.
     */
    private List<MapOverlay> overlays = new ArrayList<>();
    /**
     * RNMarker children keyed by marker id; attachChild skips markers whose id is null, and a
     * repeated id replaces the earlier entry.
     */
    private Map<String, RNMarker> markers = new HashMap<>();
    private Map<String, View> customCallouts = new HashMap<>();
    private String key="";
    /**
     * Set in the constructor and cleared by destroy, so a second destroy does not try to
     * unregister it again.
     */
    private LifecycleEventListener lifecycleListener;
    private ThemedReactContext reactContext;
    /**
     * Always this instance, assigned in the constructor.
     */
    private BaseRNMapView mapView;

    static {
        b.a("ac531d763eb92a39a1f4199b2c5c0c69");
    }

    public BaseRNMapView(@NonNull ThemedReactContext reactContext, int mapType, BaseRNMapViewManager viewManager) {
        super(reactContext, mapType);
        this.reactContext = reactContext;
        this.viewManager = viewManager;
        mapView = this;
        // Starts the view's lifecycle with no saved instance state before the map is read on the
        // next line.
        onCreate((Bundle) null);
        map = this.getMap();
        map.setOnMapLoadedListener(new MTMap.OnMapLoadedListener(){
            public void onMapLoaded() {
            }
        });

        map.getUiSettings().setZoomControlsEnabled(false);

        map.setOnMapClickListener(new MTMap.OnMapClickListener() {
            public void onMapClick(LatLng latLng) {
            }
        });

        map.setOnCameraChangeListener(new MTMap.OnCameraChangeListener(){
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            public void onCameraChangeFinish(CameraPosition cameraPosition) {
            }
        });

        map.setOnMarkerClickListener(new MTMap.OnMarkerClickListener() {
            public boolean onMarkerClick(Marker marker) {
                return false;
            }
        });

        map.setOnInfoWindowClickListener(new MTMap.OnInfoWindowClickListener() {
            public void onInfoWindowClick(Marker marker) {
            }

            public void onInfoWindowClickLocation(int left, int top, int right, int bottom) {
            }
        });

        map.setInfoWindowAdapter(new MTMap.InfoWindowAdapter() {
            public View getInfoWindow(Marker marker) {
                return null;
            }

            public View getInfoContents(Marker marker) {
                return null;
            }
        });
        // Brings the view to the resumed state at creation; after this, the host listener
        // registered below forwards later resume, pause and destroy events.
        onStart();
        onResume();
        this.createViewAttacher(this.reactContext);
        // Event dispatcher of the React context's UI manager module, fetched once per view.
        this.eventDispatcher = reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher();

        lifecycleListener = new LifecycleEventListener() {
            public void onHostResume() {
                onResume();
            }

            public void onHostPause() {
                onPause();
            }

            public void onHostDestroy() {
                // Host destroy also unregisters this listener, through destroy.
                destroy();
            }
        };
        this.reactContext.addLifecycleEventListener(lifecycleListener);
    }

    /**
     * Adds a ViewAttacherGroup as a child of the map view with zero width and height and left and
     * right margins of 99999999 pixels, which places it outside the visible area while keeping it
     * in the view tree.
     */
    private void createViewAttacher(Context context) {
        this.viewAttacher = new ViewAttacherGroup(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0);
        params.width = 0;
        params.height = 0;
        params.leftMargin = 99999999;
        params.rightMargin = 99999999;
        this.viewAttacher.setLayoutParams(params);
        this.mapView.addView(this.viewAttacher);

    }

    /**
     * Synchronized, and guarded by the null check, so the host listener is removed at most once
     * even if the host's destroy event and a direct call both arrive; onDestroy still runs on
     * every call.
     */
    public synchronized void destroy() {
        if(lifecycleListener!=null && reactContext!=null){
            this.reactContext.removeLifecycleEventListener(lifecycleListener);
            lifecycleListener = null;
        }
        onDestroy();
    }

    /**
     * Expects [coordinate map, animate flag]. A coordinate without both latitude and longitude
     * leaves the camera where it is. A malformed argument array throws, and executeCommand catches
     * and prints the exception.
     */
    public void setCenterCoordinate(ReadableArray arguments) {
        if (arguments == null) {
            return;
        }
        if (map == null) {
            return;
        }
        ReadableMap coordinateMap = arguments.getMap(0);
        boolean animate = arguments.getBoolean(1);
        LatLng coordinate = null;
        if (coordinateMap.hasKey("latitude") && coordinateMap.hasKey("longitude")) {
            coordinate = new LatLng(coordinateMap.getDouble("latitude"), coordinateMap.getDouble("longitude"));
        }
        if (coordinate != null) {
            if (animate) {
                map.animateCamera(CameraUpdateFactory.newLatLng(coordinate));
            } else {
                map.moveCamera(CameraUpdateFactory.newLatLng(coordinate));
            }
        }
    }

    /**
     * Expects [camera map, animate flag]. Any missing part comes from the current camera, and tilt
     * and bearing are always kept. For example, {zoom: 15} while centred on (31.2, 121.4) at zoom
     * 10 builds a position at (31.2, 121.4), zoom 15.
     */
    public void setCamera(ReadableArray arguments) {
        if (arguments == null) {
            return;
        }
        if (map == null) {
            return;
        }

        ReadableMap cameraDic = arguments.getMap(0);
        boolean animate = arguments.getBoolean(1);
        CameraPosition current = map.getCameraPosition();
        float zoomLevel = cameraDic.hasKey("zoom") ? (float) cameraDic.getDouble("zoom") : current.zoom;
        LatLng center = null;
        if (cameraDic.hasKey("center") && cameraDic.getMap("center") != null) {
            ReadableMap centerDic = cameraDic.getMap("center");
            if (centerDic.hasKey("latitude") && centerDic.hasKey("longitude")) {
                center = new LatLng(centerDic.getDouble("latitude"), centerDic.getDouble("longitude"));
            }
        }
        // A missing or incomplete center keeps the current target rather than cancelling the move.
        if (center == null) {
            center = current.target;
        }
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(
                new CameraPosition(center, zoomLevel, current.tilt, current.bearing));

        if (animate) {
            this.map.animateCamera(cameraUpdate);
        } else {
            this.map.moveCamera(cameraUpdate);
        }
    }

    /**
     * Expects [bounds map, padding map, animate flag]. Nothing moves unless both southWest and
     * northEast are complete. Each padding key is optional, defaults to 0, and is passed through
     * ViewUtils.dip2px with the view context.
     */
    public void setBounds(ReadableArray arguments) {
        if (arguments == null) {
            return;
        }
        if (map == null) {
            return;
        }

        ReadableMap boundsDic = arguments.getMap(0);
        ReadableMap boundPaddingDic = arguments.getMap(1);
        boolean animate = arguments.getBoolean(2);
        LatLng southWest = null;
        LatLng northEast = null;

        if (boundsDic.hasKey("southWest") && boundsDic.getMap("southWest") != null) {
            ReadableMap quarterDic = boundsDic.getMap("southWest");
            if (quarterDic.hasKey("latitude") && quarterDic.hasKey("longitude")) {
                southWest = new LatLng(quarterDic.getDouble("latitude"), quarterDic.getDouble("longitude"));
            }
        }

        if (boundsDic.hasKey("northEast") && boundsDic.getMap("northEast") != null) {
            ReadableMap centerDic = boundsDic.getMap("northEast");
            if (centerDic.hasKey("latitude") && centerDic.hasKey("longitude")) {
                northEast = new LatLng(centerDic.getDouble("latitude"), centerDic.getDouble("longitude"));
            }
        }

        if (southWest != null && northEast != null) {
            int left = 0;
            int right = 0;
            int top = 0;
            int bottom = 0;

            if (boundPaddingDic.hasKey("left")) {
                left = ViewUtils.dip2px(mapView.getContext(), (float) boundPaddingDic.getDouble("left"));
            }

            if (boundPaddingDic.hasKey("top")) {
                top = ViewUtils.dip2px(mapView.getContext(), (float) boundPaddingDic.getDouble("top"));
            }

            if (boundPaddingDic.hasKey("right")) {
                right = ViewUtils.dip2px(mapView.getContext(), (float) boundPaddingDic.getDouble("right"));
            }

            if (boundPaddingDic.hasKey("bottom")) {
                bottom = ViewUtils.dip2px(mapView.getContext(), (float) boundPaddingDic.getDouble("bottom"));
            }

            // The factory takes its insets in left, right, top, bottom order, not the order in
            // which they were read above.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBoundsRect(new LatLngBounds(southWest, northEast), left, right, top, bottom);

            if (animate) {
                this.map.animateCamera(cameraUpdate);
            } else {
                this.map.moveCamera(cameraUpdate);
            }
        }

    }

    /**
     * Does nothing when no overlay is attached. Marker positions and every polyline and polygon
     * vertex go into the bounds builder, and circles are expanded by CameraFitter.addCircle. The
     * collected markers are also passed separately to computePadding. Expects an optional [padding
     * map in dp, animate flag]; a null argument array means no extra padding.
     */
    public void fitAllElement(ReadableArray arguments) {
        if (overlays.size() > 0) {
            CameraFitter cameraFitter = new CameraFitter();
            LatLngBounds.Builder latLngBoundsBuilder = LatLngBounds.builder();
            List<RNMarker> fitMarkers = new ArrayList<>();
            for (MapOverlay overlay : overlays) {
                if (overlay instanceof RNMarker) {
                    RNMarker marker = (RNMarker) overlay;
                    fitMarkers.add(marker);
                    latLngBoundsBuilder.include(marker.getPosition());
                } else if (overlay instanceof RNPolyline) {
                    RNPolyline polyline = (RNPolyline) overlay;
                    if (polyline.getCoordinates() != null) {
                        for (LatLng coordinate : polyline.getCoordinates()) {
                            latLngBoundsBuilder.include(coordinate);
                        }
                    }
                } else if (overlay instanceof RNPolygon) {
                    RNPolygon polygon = (RNPolygon) overlay;
                    if (polygon.getCoordinates() != null) {
                        for (LatLng coordinate : polygon.getCoordinates()) {
                            latLngBoundsBuilder.include(coordinate);
                        }
                    }
                } else if (overlay instanceof RNCircle) {
                    RNCircle circle = (RNCircle) overlay;
                    cameraFitter.addCircle(latLngBoundsBuilder, circle.getCenterCoordinate(), circle.getRadius());
                }
            }
            LatLngBounds latLngBounds = latLngBoundsBuilder.build();
            CameraFitter.FitResult padding = new CameraFitter.FitResult();
            if (arguments != null && arguments.getMap(0) != null && mapView.getContext() != null) {
                ReadableMap paddingDict = arguments.getMap(0);
                padding.left = ViewUtils.dip2px(mapView.getContext(), (float) paddingDict.getDouble("left"));
                padding.top = ViewUtils.dip2px(mapView.getContext(),  (float) paddingDict.getDouble("top"));
                padding.right = ViewUtils.dip2px(mapView.getContext(),  (float) paddingDict.getDouble("right"));
                padding.bottom = ViewUtils.dip2px(mapView.getContext(),  (float) paddingDict.getDouble("bottom"));
            }
            // Without an argument array the camera jumps instead of animating.
            boolean animate = arguments != null && arguments.getBoolean(1);

            // The fitter works in the space left after the caller's padding, and its returned
            // insets are added back to that padding. For example, a 1080-pixel-wide view with 30
            // pixels on each side gives a width of 1020, and a fitter left inset of 40 becomes a
            // final left inset of 70.
            int width = mapView.getWidth() - (int)(padding.left + padding.right);
            int height = mapView.getHeight() - (int)(padding.top + padding.bottom);
            CameraFitter.FitResult fitResult = cameraFitter.computePadding(latLngBounds, width, height, fitMarkers);
            int leftPadding = (int) (fitResult.left + padding.left);
            int rightPadding = (int) (fitResult.right + padding.right);
            int topPadding = (int) (fitResult.top + padding.top);
            int bottomPadding = (int) (fitResult.bottom + padding.bottom);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBoundsRect(latLngBounds, leftPadding, rightPadding, topPadding, bottomPadding);
            if (animate) {
                getMap().animateCamera(cameraUpdate);
            }else{
                getMap().moveCamera(cameraUpdate);
            }
        }
    }

    /**
     * Stores one view per id, replacing any earlier view for that id.
     */
    public void setCustomCallout(String id, View view) {
        customCallouts.put(id, view);
    }

    public void addView(View child, int index) {
        super.addView(child, index);
    }

    /**
     * Called by the manager after the child has joined the view tree. A MapOverlay is drawn on the
     * map and tracked for fitAllElement. An RNMarker also gets a back-reference to this view and
     * is indexed by its id when that id is non-null.
     */
    public void attachChild(View child) {

        if (child instanceof MapOverlay) {
            MapOverlay overlay = (MapOverlay) child;
            overlay.addToMap(getMap());
            overlays.add(overlay);
        }

        if (child instanceof RNMarker) {
            RNMarker marker = (RNMarker) child;
            marker.setMapView(this);
            String markerId = marker.getMarkerId();
            if (markerId != null) {
                markers.put(markerId, marker);
            }
        }

    }

    /**
     * Undoes attachChild: the marker index entry is dropped first, then the overlay is taken off
     * the map and out of the list that fitAllElement reads.
     */
    public void detachChild(View child) {

        if (child instanceof RNMarker) {
            RNMarker marker = (RNMarker) child;
            markers.remove(marker.getMarkerId());
        }

        if (child instanceof MapOverlay) {
            MapOverlay overlay = (MapOverlay) child;
            overlay.removeFromMap();
            overlays.remove(overlay);
        }
    }

    /**
     * After the normal request, posts a pass that re-measures the view at exactly its current
     * width and height and lays it out at its current bounds; that pass runs on a later message of
     * the view's queue.
     */
    @Override
    public void requestLayout() {
        super.requestLayout();
        post(new Runnable() {
            @Override
            public void run() {
                measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
                layout(getLeft(), getTop(), getRight(), getBottom());
            }
        });
    }
}
