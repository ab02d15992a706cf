/*
 * Wraps an MTMap so the rest of the app can drive it through the QcsMap interface. The constructor
 * registers this object and several anonymous callbacks with the MTMap. Those callbacks turn SDK
 * events (clicks, camera changes, gestures, load and render completion) into calls on the QCS
 * listeners held in fields, and then on MarkerSelector. The add methods convert QCS options with
 * MapConverter, add the result to the MTMap, wrap it in an adapter and register it with
 * overlayManager; when the options or the SDK result is null they log failure code 1 or 2 and
 * return null. Camera calls set map state 2 and moving false, touch-down sets state 1 and moving
 * true, and onCameraChangeFinish sets state 0; camera listeners receive mapState == 1 as a flag.
 * Location calls share one lazily created CompassTracker in lastSelection, and most of them return
 * early once release() has run.
 */
package com.meituan.qcs.android.map.meituanadapter.mapsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.qcs.android.map.AbstractMapView;
import com.meituan.qcs.android.map.BaseQcsMap;
import com.meituan.qcs.android.map.business.GeoUtils;
import com.meituan.qcs.android.map.business.ListenerRegistry;
import com.meituan.qcs.android.map.business.MapLogger;
import com.meituan.qcs.android.map.business.MarkerSelector;
import com.meituan.qcs.android.map.business.ViewportHelper;
import com.meituan.qcs.android.map.interfaces.CameraChangeAdapter;
import com.meituan.qcs.android.map.interfaces.Circle2;
import com.meituan.qcs.android.map.interfaces.MapReadyRegistry;
import com.meituan.qcs.android.map.interfaces.Marker2;
import com.meituan.qcs.android.map.interfaces.Overlay;
import com.meituan.qcs.android.map.interfaces.Polygon2;
import com.meituan.qcs.android.map.interfaces.Polyline2;
import com.meituan.qcs.android.map.interfaces.QcsMap;
import com.meituan.qcs.android.map.interfaces.Route;
import com.meituan.qcs.android.map.interfaces.UiSettings;
import com.meituan.qcs.android.map.model.BaseBitmapDescriptor;
import com.meituan.qcs.android.map.model.BaseOverlay;
import com.meituan.qcs.android.map.model.CameraPosition2;
import com.meituan.qcs.android.map.model.CircleOptions2;
import com.meituan.qcs.android.map.model.CompassTracker;
import com.meituan.qcs.android.map.model.GradientLineOptions;
import com.meituan.qcs.android.map.model.LocationStyle;
import com.meituan.qcs.android.map.model.MarkerOptions2;
import com.meituan.qcs.android.map.model.PolygonOptions2;
import com.meituan.qcs.android.map.model.PolylineOptions2;
import com.meituan.qcs.android.map.model.RouteColors;
import com.sankuai.meituan.mapsdk.maps.CameraUpdate;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.interfaces.r;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.Circle;
import com.sankuai.meituan.mapsdk.maps.model.HeatOverlayOptions;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.MapPoi;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.Polygon;
import com.sankuai.meituan.mapsdk.maps.model.Polyline;

import java.util.HashSet;
import java.util.Set;

/**
 * Implements MTMap.OnCameraChangeListener so camera events reach onCameraChange and
 * onCameraChangeFinish, and also implements r; the single-letter overrides near the end forward
 * their arguments to the gesture listeners and always return false.
 */
public class MeituanMapAdapter2 extends BaseQcsMap implements MTMap.OnCameraChangeListener, r {
    /**
     * Every map operation below is delegated to this object, and get() hands it out cast to
     * whatever type the caller asks for.
     */
    private MTMap mtMap;
    /**
     * The same ViewportHelper that is passed to super. It may be null; then camera updates skip
     * the padding offset and the helper never receives setMap(this).
     */
    private ViewportHelper coordinateTransformer;
    private QcsMap.OnMapLoadedListener mapLoadedListener = null;
    /**
     * Read once from the SDK in the constructor. setMapType changes the SDK's displayed type but
     * not this field, so getMapType and every branch on it keep the value read at construction.
     */
    private int mapType; // The mapType of current map
    /**
     * Single listeners replaced by their setters. Each is null until set, and every callback
     * checks for null before calling it.
     */
    private QcsMap.OnMarkerClickListener markerClickListener;
    private QcsMap.OnPolylineClickListener polylineClickListener;
    private QcsMap.OnMapClickListener clickListener;
    private QcsMap.OnPoiClickListener poiClickListener;
    private QcsMap.OnMapLongClickListener longClickListener;
    private QcsMap.OnCameraChangeListener cameraChangeListener;
    /**
     * Read by the gesture callbacks. When it is null it is skipped, and each member of
     * gestureListeners is still called after it.
     */
    private com.meituan.qcs.android.map.interfaces.MapGestureListener gestureListener;
    /**
     * Iterating a HashSet follows no defined order, so members of these sets receive events in an
     * arbitrary order, and a listener added twice is held and called once.
     */
    private Set<com.meituan.qcs.android.map.interfaces.MapGestureListener> gestureListeners = new HashSet<>();
    private Set<QcsMap.OnCameraChangeListener> cameraListeners = new HashSet<>();
    private Set<QcsMap.OnCameraStateListener> cameraStateListeners = new HashSet<>();

    /**
     * Receives each click, POI, polyline and long-press event after the client listener has run.
     * addMarker also sets a new marker's initial selected state here.
     */
    protected MarkerSelector overlayManager2;
    /**
     * Maps SDK Marker objects back to the MarkerAdapter wrappers created by addMarker. The click
     * and info-window callbacks look markers up here and guard against a null result.
     */
    protected ListenerRegistry<Marker> markerRegistry;
    /**
     * Set by the render callback and never reset, so for map type 2 getProjection returns null
     * only until the first render finishes.
     */
    private boolean renderFinished;
    /**
     * The last value passed to setMovingState. It is reported with every camera change and
     * camera-finish event sent to the state listeners.
     */
    private boolean cameraMoving;
    /**
     * Holds the most recent overlay returned by addHeatOverlay; clearOverlays calls remove on
     * whichever one is held.
     */
    private HeatOverlayAdapter heatOverlayAdapter;
    /**
     * Created lazily by getUiSettings. volatile makes a written value visible across threads, but
     * two threads racing can still each build an adapter.
     */
    private volatile UiSettings uiSettings;
    /**
     * Passed to the map-loaded log; it stays NATIVE until setPlatform is called.
     */
    protected AbstractMapView.Platform platform = AbstractMapView.Platform.NATIVE;
    /**
     * Passed to MapConverter.toMarkerOptions for every new marker; nothing in this class changes
     * it.
     */
    private boolean markerFlagEnabled = true;
    /**
     * Obtained from the SDK object in the constructor; setLanguage and setCompassEnabled call its
     * a overloads.
     */
    private com.sankuai.meituan.mapsdk.maps.interfaces.h mapView2;
    /**
     * Set by release(). The location methods return early once it is true, while the camera and
     * overlay methods keep using mtMap.
     */
    private boolean destroyed;

    static {
        // Runs once when the class is first loaded, before any instance is constructed.
        com.meituan.android.paladin.b.a("04e7785a19fb0f40f0e5f716bd3a6747");
    }

    /**
     * mapType is assigned before GeoUtils.setMapRotation reads it, and the registry and selector
     * are created before the click callbacks that use them are registered.
     */
    public MeituanMapAdapter2(com.sankuai.meituan.mapsdk.maps.interfaces.g mapSDK, ViewportHelper viewportManager, Context context) {
        super(viewportManager, context);
        this.mapView2 = mapSDK.getMapView();
        this.mtMap = mapSDK.getMap();
        // This object receives gesture events through its single-letter overrides and camera
        // events through onCameraChange and onCameraChangeFinish.
        this.mtMap.setMapGestureListener(this);
        this.mtMap.setOnCameraChangeListener(this);
        this.coordinateTransformer = viewportManager;
        this.mapType = mapSDK.getMapType();
        GeoUtils.setMapRotation(mapType);

        // The helper gets a back reference to this map only when one was supplied.
        if (this.coordinateTransformer != null) {
            this.coordinateTransformer.setMap(this);
        }

        this.markerRegistry = new ListenerRegistry<>();
        this.overlayManager2 = new MarkerSelector();

        mtMap.setOnMapLoadedListener(new MTMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // The client listener runs before the load is logged. The log code comes from
                // mapTypeToNative, so map type 1 is logged as 11.
                if (mapLoadedListener != null) {
                    mapLoadedListener.onMapLoaded();
                }
                MapLogger.logMapLoaded(mapTypeToNative(getMapType()), platform);
            }
        });

        mtMap.setOnMapRenderCallback(new MTMap.OnMapRenderCallback() {
            @Override
            public void onMapRenderFinished() {
                // One-way latch read by getProjection.
                renderFinished = true;
            }
        });

        mtMap.setOnMarkerClickListener(new MTMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Defaults to true, so the SDK is told true when no wrapper is found or when no
                // client listener is set; only the client listener can return false.
                boolean handled = true;
                com.meituan.qcs.android.map.interfaces.Marker2 amapMarker = markerRegistry.getMarker(marker);
                if (amapMarker != null && markerClickListener != null) {
                    handled = markerClickListener.onMarkerClick(amapMarker);
                }
                // Selection is updated whatever the client listener returned, and the lookup
                // result is passed along even when it is null.
                overlayManager2.onMarkerClick((BaseOverlay) amapMarker);
                return handled;
            }
        });

        mtMap.setOnMapClickListener(new MTMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (clickListener != null) {
                    // Coordinates are converted to the QCS type before the client sees them; the
                    // selector is notified whether or not a listener is set.
                    clickListener.onMapClick(MapConverter.toQcsLatLng(latLng));
                }
                overlayManager2.onMapClick();
            }
        });

        mtMap.setOnMapPoiClickListener(new MTMap.OnMapPoiClickListener() {
            @Override
            public void onMapPoiClick(MapPoi mapPoi) {
                if (poiClickListener != null) {
                    poiClickListener.onPoiClick(MapConverter.toQcsMapPoi(mapPoi));
                }
                overlayManager2.onPoiClick();
            }
        });

        mtMap.setOnPolylineClickListener(new MTMap.OnPolylineClickListener() {
            @Override
            public void onPolylineClick(Polyline polyline, LatLng latLng) {
                if (polylineClickListener != null) {
                    // Each click builds a new PolylineAdapter with null options, so the client
                    // receives a different object from the one addPolyline returned.
                    polylineClickListener.onPolylineClick(new PolylineAdapter(MeituanMapAdapter2.this, polyline, null));
                }
                overlayManager2.onPolylineClick();
            }
        });

        mtMap.setOnMapLongClickListener(new MTMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                if (longClickListener != null) {
                    longClickListener.onMapLongClick(MapConverter.toQcsLatLng(latLng));
                }
                overlayManager2.onMapLongClick();
            }
        });
    }

    /**
     * Ignores a null overlay. It first clears the moving state and applies the padding offset,
     * then converts the overlay with MapConverter. Only when conversion yields an update does it
     * set map state 2, move instantly and log; camera callbacks during the move therefore report
     * mapState == 1 as false.
     */
    @Override
    public void moveCamera(com.meituan.qcs.android.map.interfaces.Overlay overlay) {
        if (overlay == null) {
            return;
        }
        setMovingState(false);
        if (coordinateTransformer != null) {
            overlay = coordinateTransformer.applyPaddingOffset(overlay);
        }

        // The cast throws ClassCastException if the overlay, after the padding offset, is not a
        // BaseBitmapDescriptor.
        CameraUpdate update = MapConverter.toCameraUpdate((BaseBitmapDescriptor) overlay);
        if (update != null) {
            setMapState(2);
            mtMap.moveCamera(update);

            MapLogger.logMoveCamera(mapTypeToNative(getMapType()), this, overlay);
        }
    }

    /**
     * Order: the superclass clears first, then the marker registry's listeners, the held heat
     * overlay, every overlay on the SDK map, and the location tracker's resources, followed by a
     * log entry.
     */
    @Override
    public void clearOverlays() {
        super.clearOverlays();
        markerRegistry.clearListeners();
        if (heatOverlayAdapter != null) {
            heatOverlayAdapter.remove();
        }
        mtMap.clear();
        if (lastSelection != null) {
            // The tracker is released but kept in lastSelection, so later location calls reuse it
            // instead of creating a new one.
            lastSelection.release();
        }
        MapLogger.logClear(mapTypeToNative(getMapType()), this);
    }

    /**
     * Marks the adapter destroyed and drops the context. mtMap and all registered callbacks stay
     * attached, so only the methods that check destroyed stop working.
     */
    public void release() {
        if (lastSelection != null) {
            lastSelection.release();
        }
        // setLocationEnabled hands context to the tracker, but after this it returns before doing
        // so, so the null is never passed there.
        context = null;
        destroyed = true;
    }

    @Override
    public void setCameraChangeListener(QcsMap.OnCameraChangeListener cameraChangeListener) {
        this.cameraChangeListener = cameraChangeListener;
    }

    @Override
    public void setClickListener(QcsMap.OnMapClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Creates the shared CompassTracker on first use, so any location method may be called first;
     * the context is passed along with the flag.
     */
    @Override
    public void setLocationEnabled(boolean enabled) {
        if (destroyed) {
            return;
        }
        if (lastSelection == null) {
            lastSelection = new CompassTracker(this);
        }
        lastSelection.setEnabled(enabled, context);
        MapLogger.logLocationEnabled(mapTypeToNative(getMapType()), this, enabled);
    }

    @Override
    public void setMapReadyListener(MapReadyRegistry locationSource) {
        if (destroyed) {
            return;
        }
        if (lastSelection == null) {
            lastSelection = new CompassTracker(this);
        }
        lastSelection.setLocationSource(locationSource);
    }

    @Override
    public CameraPosition2 getCameraState() {
        return MapConverter.toCameraInfo(mtMap.getCameraPosition());
    }

    @Override
    public Marker2 addMarker(@NonNull MarkerOptions2 markerOptions) {
        MapLogger.logAddMarker(mapTypeToNative(getMapType()), this);
        if (markerOptions == null) {
            MapLogger.logAddMarkerFailed(mapTypeToNative(getMapType()), this, 1);
            return null;
        }

        Marker marker = mtMap.addMarker(MapConverter.toMarkerOptions(markerOptions, markerFlagEnabled));
        if (marker == null) {
            MapLogger.logAddMarkerFailed(mapTypeToNative(getMapType()), this, 2);
            return null;
        }

        // Map types 0 and 2 pass the option rotation through GeoUtils.invertAngle; any other type
        // uses it unchanged.
        int mapType = getMapType();
        if (mapType == 0 || mapType == 2) {
            marker.setRotateAngle(GeoUtils.invertAngle(markerOptions.getRotation()));
        } else {
            marker.setRotateAngle(markerOptions.getRotation());
        }

        // Clickability is switched off on the SDK marker after creation, whatever the options say.
        marker.setClickable(false);
        MarkerAdapter newMarker = new MarkerAdapter(this, marker, this.markerRegistry, markerOptions);
        // Registering the wrapper lets the click and info-window callbacks find it from the SDK
        // marker.
        markerRegistry.addListener(newMarker);
        if (overlayManager != null) {
            overlayManager.addOverlay(newMarker);
        }
        // Applies the options' selected flag after the wrapper is registered and added to
        // overlayManager.
        overlayManager2.setSelected(newMarker, markerOptions.isSelected());
        return newMarker;
    }

    @Override
    public Polygon2 addPolyline(@NonNull PolylineOptions2 polylineOptions) {
        MapLogger.logAddPolyline(mapTypeToNative(getMapType()), this);
        if (polylineOptions == null) {
            MapLogger.logAddPolylineFailed(mapTypeToNative(getMapType()), this, 1);
            return null;
        }

        Polyline polyline = mtMap.addPolyline(MapConverter.toPolylineOptions(getMapType(), polylineOptions));
        if (polyline == null) {
            MapLogger.logAddPolylineFailed(mapTypeToNative(getMapType()), this, 2);
            return null;
        }

        // Every polyline added here is made eraseable on the SDK side before it is wrapped.
        polyline.setEraseable(true);
        PolylineAdapter line = new PolylineAdapter(this, polyline, polylineOptions);
        if (overlayManager != null) {
            overlayManager.addOverlay(line);
        }
        return line;
    }

    @Override
    public float getZoomLevel() {
        CameraPosition cammeraPosition = mtMap.getCameraPosition();
        return cammeraPosition != null ? cammeraPosition.zoom : 0;
    }

    @Override
    public void animateCamera(@NonNull com.meituan.qcs.android.map.interfaces.Overlay overlay) {
        // Uses a fixed 500 ms duration and no callback.
        animateCameraWithCallback(overlay, 500L, null);
    }

    @Override
    public void animateCameraWithCallback(@NonNull Overlay overlay, long duration, final QcsMap.CancelableCallback callback) {
        if (overlay == null) {
            return;
        }
        setMovingState(false);
        if (coordinateTransformer != null) {
            overlay = coordinateTransformer.applyPaddingOffset(overlay);
        }

        CameraUpdate update = MapConverter.toCameraUpdate((BaseBitmapDescriptor) overlay);
        if (update != null) {
            setMapState(2);
            if (callback == null) {
                mtMap.animateCamera(update, duration, null);
            } else {
                mtMap.animateCamera(update, duration, new MTMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        if (callback != null) {
                            callback.onFinish();
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                });
            }

            MapLogger.logAnimateCamera(mapTypeToNative(getMapType()), this, overlay);
        }
    }

    @Override
    public void setMapType(int mapType) {
        mtMap.setMapType(MapConverter.normalizeMode(mapType));
    }

    @Override
    public void setMarkerClickListener(QcsMap.OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    @Override
    public void setMapLoadedListener(QcsMap.OnMapLoadedListener listener) {
        this.mapLoadedListener = listener;
    }

    @Override
    public void setInfoWindowClickListener(final QcsMap.OnInfoWindowClickListener listener) {
        if (listener == null) {
            mtMap.setOnInfoWindowClickListener(null);
        } else {
            mtMap.setOnInfoWindowClickListener(new MTMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    Marker2 marker2 = markerRegistry.getMarker(marker);
                    if (marker2 != null) {
                        listener.onInfoWindowClick(marker2);
                    }
                }

                @Override
                public void onInfoWindowClickLocation(int x, int y, int width, int height) {

                }
            });
        }
    }

    @Override
    public void setInfoWindowAdapter(final QcsMap.InfoWindowAdapter adapter) {
        if (adapter == null) {
            mtMap.setInfoWindowAdapter(null);
        } else {
            mtMap.setInfoWindowAdapter(new MTMap.InfoWindowAdapter() {
                //自定义InfoWindow '方式1': 使用一个view同时覆盖infowindow的整个窗口及内容；(custom the whole infowindow's window and contents in one view).
                @Override
                public View getInfoWindow(Marker marker) {
                    Marker2 amapMarker = markerRegistry.getMarker(marker);
                    if (amapMarker != null) {
                        View view = adapter.getInfoWindow(amapMarker);
                        // A view with no background gets an opaque white one; a view with a
                        // background keeps it.
                        if (view != null && view.getBackground() == null) {
                            view.setBackgroundColor(0xFFFFFFFF);
                        }
                        // getInfoWindow always overwrites mapView, even with null from the client
                        // adapter, while getInfoContents writes it only when it is still null.
                        mapView = view;
                        return view;
                    }
                    return null;
                }

                //自定义InfoWindow '方式2': 自定义内容view,使用默认的窗口背景,(custom the infowindow's contents in a view,default window background)
                @Override
                public View getInfoContents(Marker marker) {
                    Marker2 amapMarker = markerRegistry.getMarker(marker);
                    if (amapMarker != null) {
                        View contentsView = adapter.getInfoContents(amapMarker);
                        if (contentsView != null) {
                            if (getMapType() == 2 &&
                                    contentsView.getParent() != null) {
                                // Detach the view from its previous parent before handing it to the map
                                ((ViewGroup) contentsView.getParent()).removeView(contentsView);
                            }

                            // mapView may be set by getInfoWindow, save contentsView if not set
                            if (mapView == null) {
                                mapView = contentsView;
                            }
                            return contentsView;
                        }
                    }
                    return null;
                }
            });
        }
    }

    @Override
    public UiSettings getUiSettings() {
        if (uiSettings == null) {
            final com.sankuai.meituan.mapsdk.maps.UiSettings settings = mtMap.getUiSettings();
            if (settings != null) {
                uiSettings = new UiSettingsAdapter(settings);
            }
        }
        return uiSettings;
    }

    @Override
    public com.meituan.qcs.android.map.interfaces.Projection2 getProjection() {
        if (getMapType() == 2 && !renderFinished) {
            return null;
        }
        com.sankuai.meituan.mapsdk.maps.model.Projection projection = mtMap.getProjection();
        return projection != null ? new ProjectionAdapter(projection) : null;
    }

    @Override
    public Route addHeatOverlay(GradientLineOptions gradientLineOptions) {
        MapLogger.logAddHeatOverlay(mapTypeToNative(getMapType()), this);
        if (gradientLineOptions == null) {
            MapLogger.logAddHeatOverlayFailed(mapTypeToNative(getMapType()), this, 1);
            return null;
        }

        HeatOverlayOptions options = MapConverter.toHeatOverlayOptions(gradientLineOptions);
        com.sankuai.meituan.mapsdk.maps.model.HeatOverlay overlay = mtMap.addHeatOverlay(options);
        if (overlay == null) {
            MapLogger.logAddHeatOverlayFailed(mapTypeToNative(getMapType()), this, 2);
            return null;
        }

        heatOverlayAdapter = new HeatOverlayAdapter(this, overlay, gradientLineOptions);
        if (overlayManager != null) {
            overlayManager.addOverlay(heatOverlayAdapter);
        }
        return heatOverlayAdapter;
    }

    @Override
    public void setLocationOverlay(LocationStyle style) {
        if (destroyed) {
            return;
        }

        if (style == null) {
            return;
        }

        if (lastSelection == null) {
            lastSelection = new CompassTracker(this);
        }
        lastSelection.applyOptions(style);
    }

    @Override
    public float getScalePerPixel() {
        try {
            return mtMap.getScalePerPixel();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public void takeScreenShot(final QcsMap.OnMapScreenShotListener listener) {
        if (listener == null) {
            return;
        }

        mtMap.getMapScreenShot(new MTMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {
                listener.onMapScreenShot(bitmap);
            }

            @Override
            public void onMapScreenShot(Bitmap bitmap, int i) {
            }
        });
    }

    @Override
    public void setMaxZoomLevel(float zoomLevel) {
        mtMap.setMaxZoomLevel(zoomLevel);
    }

    @Override
    public void setMinZoomLevel(float zoomLevel) {
        mtMap.setMinZoomLevel(zoomLevel);
    }

    @Override
    public void setCameraCenterProportion(int x, int y) {
        mtMap.setCameraCenterProportion(x, y);
    }

    @Override
    public void setTrafficEnabled(boolean trafficEnabled) {
        mtMap.setTrafficEnabled(trafficEnabled);
        MapLogger.logTrafficEnabled(mapTypeToNative(getMapType()), this, trafficEnabled);
    }

    @Override
    public void setLanguage(String language) {
        switch (getMapType()) {
            case 0:
                mapView2.a(language);
                break;
            case 1:
                if (TextUtils.isEmpty(language)) {
                    mapView2.a("1");
                } else {
                    try {
                        mapView2.a(language);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                // do nothing
                break;
        }

        MapLogger.logLanguage(mapTypeToNative(getMapType()), this, language);
    }

    @Override
    public void setCompassEnabled(boolean enabled) {
        mapView2.a(enabled);
        MapLogger.logCompassEnabled(mapTypeToNative(getMapType()), this, enabled);
    }

    @Override
    public Polyline2 addPolygon(PolygonOptions2 polygonOptions) {
        MapLogger.logAddPolygon(mapTypeToNative(getMapType()), this);
        if (polygonOptions == null) {
            MapLogger.logAddPolygonFailed(mapTypeToNative(getMapType()), this, 1);
            return null;
        }

        Polygon polygon = mtMap.addPolygon(MapConverter.toPolygonOptions(polygonOptions));
        if (polygon == null) {
            MapLogger.logAddPolygonFailed(mapTypeToNative(getMapType()), this, 2);
            return null;
        }

        PolygonAdapter polygon2 = new PolygonAdapter(this, polygon);
        if (overlayManager != null) {
            overlayManager.addOverlay(polygon2);
        }
        return polygon2;
    }

    @Override
    public void setMapStyle(RouteColors routeColor) {
        // do nothing
    }

    @Override
    public com.meituan.qcs.android.map.interfaces.Circle2 addCircle(CircleOptions2 circleOptions) {
        MapLogger.logAddCircle(mapTypeToNative(getMapType()), this);
        if (circleOptions == null) {
            MapLogger.logAddCircleFailed(mapTypeToNative(getMapType()), this, 1);
            return null;
        }

        Circle circle = mtMap.addCircle(MapConverter.toCircleOptions(circleOptions));
        if (circle == null) {
            MapLogger.logAddCircleFailed(mapTypeToNative(getMapType()), this, 2);
            return null;
        }
        CircleAdapter circle2 = new CircleAdapter(this, circle);

        if (overlayManager != null) {
            overlayManager.addOverlay(circle2);
        }

        return circle2;
    }

    @Override
    public void setPoiClickListener(QcsMap.OnPoiClickListener listener) {
        this.poiClickListener = listener;
    }

    @Override
    public void setMarkerSelectListener(QcsMap.OnMarkerSelectListener listener) {
        overlayManager2.setOnMarkerSelectListener(listener);
    }

    @Override
    public void setScaleEnabled(boolean enabled) {
        overlayManager2.setSelectEnabled(enabled);
    }

    @Override
    public void addLocationStateListener(MapReadyRegistry.LocationListener listener) {
        if (destroyed) {
            return;
        }

        if (lastSelection == null) {
            lastSelection = new CompassTracker(this);
        }
        lastSelection.setListener(listener);
    }

    @Override
    @Nullable
    public Location getLocation() {
        if (destroyed) {
            return null;
        }

        if (lastSelection == null) {
            return null;
        }
        return lastSelection.getLocation();
    }

    @Override
    public <T> T get() {
        return (T) mtMap;
    }

    /**
     * Records the flag, then notifies each camera state listener with it; the set is skipped when
     * it is empty.
     */
    private void setMovingState(boolean isMoving) {
        this.cameraMoving = isMoving;
        if (cameraStateListeners != null && !cameraStateListeners.isEmpty()) {
            for (QcsMap.OnCameraStateListener listener : cameraStateListeners) {
                listener.onMoveStateChanged(isMoving);
            }
        }
    }

    // MTMap.OnCameraChangeListener
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        final com.meituan.qcs.android.map.model.CameraPosition2 position2 = MapConverter.toCameraInfo(cameraPosition);
        if (cameraChangeListener != null) {
            if (cameraChangeListener instanceof CameraChangeAdapter) {
                ((CameraChangeAdapter) cameraChangeListener).onCameraChange(position2, this.mapState == 1);
            } else {
                cameraChangeListener.onCameraChange(position2);
            }
        }
        if (cameraStateListeners != null && !cameraStateListeners.isEmpty()) {
            for (QcsMap.OnCameraStateListener listener : cameraStateListeners) {
                listener.onCameraChange(position2, cameraMoving);
            }
        }
        if (cameraListeners != null && !cameraListeners.isEmpty()) {
            for (QcsMap.OnCameraChangeListener listener : cameraListeners) {
                if (listener instanceof CameraChangeAdapter) {
                    ((CameraChangeAdapter) listener).onCameraChange(position2, this.mapState == 1);
                } else {
                    listener.onCameraChange(position2);
                }
            }
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        com.meituan.qcs.android.map.model.CameraPosition2 position2 = MapConverter.toCameraInfo(cameraPosition);
        if (cameraChangeListener != null) {
            if (cameraChangeListener instanceof CameraChangeAdapter) {
                ((CameraChangeAdapter) cameraChangeListener).onCameraChangeFinish(position2, this.mapState == 1);
            } else {
                cameraChangeListener.onCameraChangeFinish(position2);
            }
        }
        if (cameraStateListeners != null && !cameraStateListeners.isEmpty()) {
            for (QcsMap.OnCameraStateListener listener : cameraStateListeners) {
                listener.onCameraChangeFinish(position2, cameraMoving);
            }
        }
        if (cameraListeners != null && !cameraListeners.isEmpty()) {
            for (QcsMap.OnCameraChangeListener listener : cameraListeners) {
                if (listener instanceof CameraChangeAdapter) {
                    ((CameraChangeAdapter) listener).onCameraChangeFinish(position2, this.mapState == 1);
                } else {
                    listener.onCameraChangeFinish(position2);
                }
            }
        }
        setMapState(0);
    }

    // Gesture Event
    @Override
    public boolean a(float velocityX, float velocityY) {
        if (gestureListener != null) {
            gestureListener.onFling(velocityX, velocityY);
        }
        if (gestureListeners != null && !gestureListeners.isEmpty()) {
            for (com.meituan.qcs.android.map.interfaces.MapGestureListener listener : gestureListeners) {
                listener.onFling(velocityX, velocityY);
            }
        }
        return false;
    }

    @Override
    public boolean b(float deltaX, float deltaY) {
        if (gestureListener != null) {
            gestureListener.onScroll(deltaX, deltaY);
        }
        if (gestureListeners != null && !gestureListeners.isEmpty()) {
            for (com.meituan.qcs.android.map.interfaces.MapGestureListener listener : gestureListeners) {
                listener.onScroll(deltaX, deltaY);
            }
        }
        return false;
    }

    @Override
    public boolean c(float x, float y) {
        if (gestureListener != null) {
            gestureListener.onDoubleTap(x, y);
        }
        if (gestureListeners != null && !gestureListeners.isEmpty()) {
            for (com.meituan.qcs.android.map.interfaces.MapGestureListener listener : gestureListeners) {
                listener.onDoubleTap(x, y);
            }
        }
        return false;
    }

    @Override
    public boolean d(float x, float y) {
        if (gestureListener != null) {
            gestureListener.onSingleTap(x, y);
        }
        if (gestureListeners != null && !gestureListeners.isEmpty()) {
            for (com.meituan.qcs.android.map.interfaces.MapGestureListener listener : gestureListeners) {
                listener.onSingleTap(x, y);
            }
        }
        return false;
    }

    @Override
    public boolean e(float x, float y) {
        if (gestureListener != null) {
            gestureListener.onLongPress(x, y);
        }
        if (gestureListeners != null && !gestureListeners.isEmpty()) {
            for (com.meituan.qcs.android.map.interfaces.MapGestureListener listener : gestureListeners) {
                listener.onLongPress(x, y);
            }
        }
        return false;
    }

    @Override
    public boolean f(float x, float y) {
        setMapState(1);
        setMovingState(true);
        if (gestureListener != null) {
            gestureListener.onTouchDown(x, y);
        }
        if (gestureListeners != null && !gestureListeners.isEmpty()) {
            for (com.meituan.qcs.android.map.interfaces.MapGestureListener listener : gestureListeners) {
                listener.onTouchDown(x, y);
            }
        }
        return false;
    }

    @Override
    public boolean g(float x, float y) {
        if (gestureListener != null) {
            gestureListener.onTouchUp(x, y);
        }
        if (gestureListeners != null && !gestureListeners.isEmpty()) {
            for (com.meituan.qcs.android.map.interfaces.MapGestureListener listener : gestureListeners) {
                listener.onTouchUp(x, y);
            }
        }
        return false;
    }

    @Override
    public void l() {
        if (gestureListener != null) {
            gestureListener.onGestureStart();
        }
        if (gestureListeners != null && !gestureListeners.isEmpty()) {
            for (com.meituan.qcs.android.map.interfaces.MapGestureListener listener : gestureListeners) {
                listener.onGestureStart();
            }
        }
    }

    protected int getMapType() {
        return mapType;
    }

    @Override
    public void setPlatform(AbstractMapView.Platform platform) {
        this.platform = platform;
    }

    @Override
    public AbstractMapView.Platform getPlatform() {
        return platform;
    }

    // Maps the SDK map type to the code reported to the logger
    static int mapTypeToNative(int viewMapType) {
        // Example: 0 gives 10, 1 gives 11 and 2 gives 13; any other value, including a negative
        // one, gives 0.
        switch (viewMapType) {
            case 0:
                return 10;
            case 1:
                return 11;
            case 2:
                return 13;
            default:
                return 0;
        }
    }

    @Override
    protected float getCircleDiameter(Circle2 circle) {
        if (circle == null) {
            return 0;
        }
        if (getMapType() == 0) {
            return circle.getStrokeWidth() / 2;
        } else {
            return circle.getStrokeWidth();
        }
    }

    @Override
    protected float getPolygonHalfWidth(Polyline2 polyline) {
        if (polyline == null) {
            return 0;
        }
        if (getMapType() == 2) {
            return polyline.getWidth();
        } else {
            return polyline.getWidth() / 2;
        }
    }
}
