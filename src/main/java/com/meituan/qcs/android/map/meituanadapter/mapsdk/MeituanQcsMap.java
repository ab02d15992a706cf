/*
 * Adapts the SDK's MTMap to the QcsMap interface: incoming calls turn QCS models (positions,
 * object options, camera moves) into the SDK's own and pass them to the map, while the SDK's load,
 * camera, click and info-window callbacks, registered once in the constructor, are converted back
 * and forwarded to whichever QCS listener is set when they fire. Markers are kept in a map from
 * SDK marker to wrapper, so clicks and info windows are reported with the QCS marker, and at most
 * one wrapper is selected at a time. Camera moves given as overlays go through the viewport
 * helper's padding before becoming SDK camera updates. release() unhooks the constructor's
 * callbacks and drops the wrappers.
 */
package com.meituan.qcs.android.map.meituanadapter.mapsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.support.annotation.NonNull;
import android.view.View;

import com.meituan.qcs.android.map.AbstractMapView;
import com.meituan.qcs.android.map.business.ViewportHelper;
import com.meituan.qcs.android.map.interfaces.Circle2;
import com.meituan.qcs.android.map.interfaces.IconProvider;
import com.meituan.qcs.android.map.interfaces.MapObject;
import com.meituan.qcs.android.map.interfaces.MapReadyRegistry;
import com.meituan.qcs.android.map.interfaces.Marker2;
import com.meituan.qcs.android.map.interfaces.Overlay;
import com.meituan.qcs.android.map.interfaces.Polygon2;
import com.meituan.qcs.android.map.interfaces.Polyline2;
import com.meituan.qcs.android.map.interfaces.Projection2;
import com.meituan.qcs.android.map.interfaces.ProjectionSource;
import com.meituan.qcs.android.map.interfaces.QcsMap;
import com.meituan.qcs.android.map.interfaces.Route;
import com.meituan.qcs.android.map.interfaces.UiSettings;
import com.meituan.qcs.android.map.model.BaseBitmapDescriptor;
import com.meituan.qcs.android.map.model.CameraPosition2;
import com.meituan.qcs.android.map.model.CircleOptions2;
import com.meituan.qcs.android.map.model.GradientLineOptions;
import com.meituan.qcs.android.map.model.LatLng;
import com.meituan.qcs.android.map.model.LatLngBounds2;
import com.meituan.qcs.android.map.model.LocationStyle;
import com.meituan.qcs.android.map.model.MarkerOptions2;
import com.meituan.qcs.android.map.model.Poi2;
import com.meituan.qcs.android.map.model.PolygonOptions2;
import com.meituan.qcs.android.map.model.PolylineOptions2;
import com.meituan.qcs.android.map.model.RouteColors;
import com.meituan.qcs.android.map.model.animation.Animation;
import com.sankuai.meituan.mapsdk.maps.CameraUpdate;
import com.sankuai.meituan.mapsdk.maps.CameraUpdateFactory;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.interfaces.IMapAdapter;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.Circle;
import com.sankuai.meituan.mapsdk.maps.model.CircleOptions;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;
import com.sankuai.meituan.mapsdk.maps.model.MapPoi;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;
import com.sankuai.meituan.mapsdk.maps.model.Polygon;
import com.sankuai.meituan.mapsdk.maps.model.PolygonOptions;
import com.sankuai.meituan.mapsdk.maps.model.Polyline;
import com.sankuai.meituan.mapsdk.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The vendor-neutral map (QcsMap) over the map SDK's MTMap, for the map SDK's map views (map types
 * 3, 4 and 8): objects, camera moves, settings and listeners go to the SDK map, and its clicks and
 * camera changes come back as the QCS types.
 */
class MeituanQcsMap implements QcsMap {
    private final IMapAdapter mapSDK;
    private final MTMap mtMap;
    private final ViewportHelper viewportHelper;
    private final Context context;
    private final UiSettings uiSettings;
    /**
     * Keyed by the SDK marker returned from addMarker; any SDK marker not found here is ignored by
     * the click, info-window and adapter callbacks. Entries leave through MarkerImpl.clear,
     * clearMap and release.
     */
    private final Map<Marker, MarkerImpl> markers = new HashMap<>();
    /**
     * Only stored and returned by the platform accessors; nothing else in this class reads it.
     */
    private AbstractMapView.Platform platform = AbstractMapView.Platform.NATIVE;
    /**
     * Null until setMapReadyRegistry is called; while null, map load is not announced to it and
     * addMapReadyListener drops its listener.
     */
    private MapReadyRegistry mapReadyRegistry;
    private CameraChangeListener cameraChangeListener;
    private InfoWindowClickListener infoWindowClickListener;
    private MapClickListener mapClickListener;
    private MapLoadedListener mapLoadedListener;
    private MarkerClickListener markerClickListener;
    private MarkerSelectListener markerSelectListener;
    private PoiClickListener poiClickListener;
    private RouteColors routeColors;

    /**
     * mapSDK must already hold its map: the map, its settings and every callback are taken from it
     * here, once.
     */
    MeituanQcsMap(IMapAdapter mapSDK, ViewportHelper viewportHelper, Context context) {
        this.mapSDK = mapSDK;
        this.mtMap = mapSDK.getMap();
        this.viewportHelper = viewportHelper;
        this.context = context;
        this.uiSettings = new UiSettingsAdapter(mtMap.getUiSettings());
        if (viewportHelper != null) {
            // The helper is bound to this map here, before any camera move reaches
            // applyPaddingOffset.
            viewportHelper.setMap(this);
        }
        // Each callback reads its listener field when it fires, so a listener set later takes
        // effect without registering again, and a null field drops the event.
        mtMap.setOnMapLoadedListener(new MTMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // On load the QCS loaded listener is told first, then the ready registry.
                if (mapLoadedListener != null) {
                    mapLoadedListener.onMapLoaded();
                }
                if (mapReadyRegistry != null) {
                    mapReadyRegistry.notifyReady();
                }
            }
        });
        mtMap.setOnCameraChangeListener(new MTMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(toQcs(cameraPosition));
                }
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChangeFinish(toQcs(cameraPosition));
                }
            }
        });
        mtMap.setOnMarkerClickListener(new MTMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // An SDK marker with no wrapper is reported as not handled. A known marker is
                // selected before the listener runs, so the listener sees it selected; the result
                // is the listener's answer, or false when none is set.
                MarkerImpl impl = markers.get(marker);
                if (impl == null) {
                    return false;
                }
                impl.setSelected(true);
                return markerClickListener != null && markerClickListener.onMarkerClick(impl);
            }
        });
        mtMap.setOnMapClickListener(new MTMap.OnMapClickListener() {
            @Override
            public void onMapClick(com.sankuai.meituan.mapsdk.maps.model.LatLng latLng) {
                // A tap on the map itself clears the marker selection before the click listener
                // hears of it.
                deselectAll();
                if (mapClickListener != null) {
                    mapClickListener.onMapClick(toQcs(latLng));
                }
            }
        });
        mtMap.setOnMapPoiClickListener(new MTMap.OnMapPoiClickListener() {
            @Override
            public void onMapPoiClick(MapPoi mapPoi) {
                if (poiClickListener != null) {
                    // The Poi2 keeps the SDK's MapPoi alongside the converted name and position.
                    poiClickListener.onPoiClick(new Poi2(mapPoi.getName(), toQcs(mapPoi.getPosition()), mapPoi));
                }
            }
        });
        mtMap.setOnInfoWindowClickListener(new MTMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                MarkerImpl impl = markers.get(marker);
                if (impl != null && infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(impl);
                }
            }

            @Override
            public void onInfoWindowClickLocation(int left, int top, int right, int bottom) {
            }
        });
    }

    /** The map's objects and listeners are let go when its view is destroyed. */
    void release() {
        // The six SDK callbacks set in the constructor are unhooked, so the listener fields here
        // are no longer reached from the SDK.
        markers.clear();
        mtMap.setOnMapLoadedListener(null);
        mtMap.setOnCameraChangeListener(null);
        mtMap.setOnMarkerClickListener(null);
        mtMap.setOnMapClickListener(null);
        mtMap.setOnMapPoiClickListener(null);
        mtMap.setOnInfoWindowClickListener(null);
    }

    /**
     * Null in gives null out, here and in toSdk, so an optional position passes through.
     */
    static LatLng toQcs(com.sankuai.meituan.mapsdk.maps.model.LatLng latLng) {
        return latLng == null ? null : new LatLng(latLng.latitude, latLng.longitude);
    }

    static com.sankuai.meituan.mapsdk.maps.model.LatLng toSdk(LatLng latLng) {
        return latLng == null ? null : new com.sankuai.meituan.mapsdk.maps.model.LatLng(latLng.latitude, latLng.longitude);
    }

    /**
     * Loops over the list directly, so the list must not be null; a null point becomes a null
     * entry.
     */
    static List<LatLng> toQcs(List<com.sankuai.meituan.mapsdk.maps.model.LatLng> points) {
        List<LatLng> result = new ArrayList<>();
        for (com.sankuai.meituan.mapsdk.maps.model.LatLng point : points) {
            result.add(toQcs(point));
        }
        return result;
    }

    /**
     * A null collection becomes an empty list, so setPoints(null) on a line or polygon leaves it
     * with no points.
     */
    static List<com.sankuai.meituan.mapsdk.maps.model.LatLng> toSdk(Iterable<LatLng> points) {
        List<com.sankuai.meituan.mapsdk.maps.model.LatLng> result = new ArrayList<>();
        if (points != null) {
            for (LatLng point : points) {
                result.add(toSdk(point));
            }
        }
        return result;
    }

    static CameraPosition2 toQcs(CameraPosition position) {
        // The position must not be null; a null target turns into a null QCS target.
        return new CameraPosition2(toQcs(position.target), position.zoom, position.tilt, position.bearing);
    }

    /**
     * Both corners are converted; bounds must not be null, which the bounds cases of
     * toCameraUpdate check before calling.
     */
    private static LatLngBounds toSdk(LatLngBounds2 bounds) {
        return new LatLngBounds(toSdk(bounds.southwest), toSdk(bounds.northeast));
    }

    private BitmapDescriptor toSdk(IconProvider icon) {
        // A missing provider, or one that gives no bitmap, yields null, which addMarker and
        // setIcon then pass to the SDK unchanged.
        Bitmap bitmap = icon == null ? null : icon.provideIcon(context);
        return bitmap == null ? null : new BitmapDescriptor(bitmap);
    }

    /** The SDK camera update of a factory move, the view's padding applied first; null moves nothing. */
    private CameraUpdate toCameraUpdate(Overlay overlay) {
        if (viewportHelper != null) {
            // Padding is applied before the type check, so the helper sees every overlay and
            // whatever it returns is what gets inspected.
            overlay = viewportHelper.applyPaddingOffset(overlay);
        }
        if (!(overlay instanceof BaseBitmapDescriptor)) {
            return null;
        }
        BaseBitmapDescriptor move = (BaseBitmapDescriptor) overlay;
        // The current camera supplies the parts a move leaves unchanged in the bearing and rotate
        // cases.
        CameraPosition current = mtMap.getCameraPosition();
        switch (move.type) {
            case BaseBitmapDescriptor.TYPE_ZOOM_TO:
                return CameraUpdateFactory.zoomTo(move.zoom);
            case BaseBitmapDescriptor.TYPE_CAMERA:
                CameraPosition2 p = move.cameraPosition;
                return CameraUpdateFactory.newCameraPosition(new CameraPosition(toSdk(p.target), p.zoom, p.tilt, p.bearing));
            case BaseBitmapDescriptor.TYPE_LATLNG:
                // NaN means no bearing was given, so only the target moves; with bearing 90 the
                // target and bearing change while the current zoom and tilt are kept.
                if (Float.isNaN(move.bearing)) {
                    return CameraUpdateFactory.newLatLng(toSdk(move.latLng));
                }
                return CameraUpdateFactory.newCameraPosition(new CameraPosition(toSdk(move.latLng), current.zoom, current.tilt, move.bearing));
            case BaseBitmapDescriptor.TYPE_ROTATE:
                // Rotation keeps the current target, zoom and tilt and replaces only the bearing.
                return CameraUpdateFactory.newCameraPosition(new CameraPosition(current.target, current.zoom, current.tilt, move.bearing));
            case BaseBitmapDescriptor.TYPE_BOUNDS:
                // Each bounds case reads its own bounds field and a single padding value; a null
                // bounds field gives null, so addOverlay moves nothing and animateOverlay reports
                // no start.
                return move.bounds == null ? null : CameraUpdateFactory.newLatLngBounds(toSdk(move.bounds), move.padding);
            case BaseBitmapDescriptor.TYPE_BOUNDS_RECT:
                return move.bounds2 == null ? null : CameraUpdateFactory.newLatLngBounds(toSdk(move.bounds2), move.left2);
            case BaseBitmapDescriptor.TYPE_BOUNDS_SQUARE:
                return move.bounds3 == null ? null : CameraUpdateFactory.newLatLngBounds(toSdk(move.bounds3), move.horizontal3);
            // An unknown type gives no update, with the same effect as a null bounds field.
            default:
                return null;
        }
    }

    private void deselectAll() {
        // Loops over a copy, because a select listener may call clear() on a marker, which removes
        // it from markers during the loop.
        for (MarkerImpl marker : new ArrayList<>(markers.values())) {
            marker.setSelected(false);
        }
    }

    @Override
    public void setInfoWindowAdapter(final QcsMap.InfoWindowAdapter adapter) {
        // A null adapter goes to the SDK as null; otherwise each SDK marker is resolved to its
        // wrapper, and an SDK marker with no wrapper gets a null view.
        mtMap.setInfoWindowAdapter(adapter == null ? null : new MTMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                MarkerImpl impl = markers.get(marker);
                return impl == null ? null : adapter.getInfoWindow(impl);
            }

            @Override
            public View getInfoContents(Marker marker) {
                MarkerImpl impl = markers.get(marker);
                return impl == null ? null : adapter.getInfoContents(impl);
            }
        });
    }

    @Override
    public void setCameraChangeListener(CameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    @Override
    public void setInfoWindowClickListener(InfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    @Override
    public void setMapClickListener(MapClickListener listener) {
        mapClickListener = listener;
    }

    @Override
    public void setMapLoadedListener(MapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    @Override
    public void setScreenShotListener(final ScreenShotListener2 listener) {
        if (listener != null) {
            // One screenshot is asked for at once; the listener is not stored for later. Only the
            // one-argument callback is forwarded, and a null listener asks for nothing.
            mtMap.getMapScreenShot(new MTMap.OnMapScreenShotListener() {
                @Override
                public void onMapScreenShot(Bitmap bitmap) {
                    listener.onMapScreenShot(bitmap);
                }

                @Override
                public void onMapScreenShot(Bitmap bitmap, int status) {
                }
            });
        }
    }

    @Override
    public void setMarkerClickListener(MarkerClickListener listener) {
        markerClickListener = listener;
    }

    @Override
    public void setMarkerSelectListener(MarkerSelectListener listener) {
        markerSelectListener = listener;
    }

    @Override
    public void setPoiClickListener(PoiClickListener listener) {
        poiClickListener = listener;
    }

    @Override
    public float getMaxZoomLevel() {
        return mtMap.getMaxZoomLevel();
    }

    @Override
    public Projection2 getProjection() {
        // The SDK projection is read once, when getProjection is called, and both conversions go
        // through it.
        final com.sankuai.meituan.mapsdk.maps.model.Projection projection = mtMap.getProjection();
        return new Projection2() {
            @Override
            public Point toScreenPoint(LatLng latLng) {
                return projection.toScreenLocation(toSdk(latLng));
            }

            @Override
            public LatLng fromScreenPoint(Point screenLocation) {
                return toQcs(projection.fromScreenLocation(screenLocation));
            }

            @Override
            public ProjectionSource getProjectionSource() {
                // The visible bounds are read when getProjectionSource is called, so the source
                // describes the view at that moment, not after later camera moves.
                final LatLngBounds bounds = projection.getVisibleRegion().getLatLngBounds();
                return new ProjectionSource() {
                    @Override
                    public LatLngBounds2 getBounds() {
                        return new LatLngBounds2(toQcs(bounds.southwest), toQcs(bounds.northeast));
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public <T> T get() {
                        return (T) bounds;
                    }
                };
            }

            @SuppressWarnings("unchecked")
            @Override
            public <T> T get() {
                return (T) projection;
            }
        };
    }

    @Override
    public float getZoomLevel() {
        return mtMap.getZoomLevel();
    }

    @Override
    public CameraPosition2 getCameraPosition() {
        return toQcs(mtMap.getCameraPosition());
    }

    /** A route is drawn as one line through its segments' points in its first colour. */
    @Override
    public Route addRoute(GradientLineOptions options) {
        PolylineOptions lineOptions = new PolylineOptions().addAll(toSdk(options.getLatLngs())).width(options.getWidth());
        // The colour is set only when at least one colour is given; otherwise the PolylineOptions
        // default stays.
        if (options.getColors() != null && options.getColors().length > 0) {
            lineOptions.color(options.getColors()[0]);
        }
        final Polyline line = mtMap.addPolyline(lineOptions);
        return new Route() {
            @Override
            public List<LatLng> getPoints() {
                return toQcs(line.getPoints());
            }

            @Override
            public int getProgressIndex() {
                return 0;
            }

            @Override
            public void clear() {
                line.remove();
            }

            @SuppressWarnings("unchecked")
            @Override
            public <T> T get() {
                return (T) line;
            }
        };
    }

    @Override
    public Marker2 addMarker(@NonNull MarkerOptions2 options) {
        MarkerOptions sdkOptions = new MarkerOptions()
                .position(toSdk(options.getPosition()))
                .title(options.getTitle())
                .snippet(options.getSnippet())
                .anchor(options.getAnchorU(), options.getAnchorV())
                .draggable(options.isDraggable())
                .visible(options.isVisible())
                .zIndex(options.getZIndex())
                .infoWindowEnable(options.isInfoWindowEnabled())
                .icon(toSdk(options.getIcon()));
        // When the SDK creates no marker, null is returned and nothing is tracked.
        Marker marker = mtMap.addMarker(sdkOptions);
        if (marker == null) {
            return null;
        }
        // Rotation is applied to the created marker rather than through MarkerOptions.
        marker.setRotateAngle(options.getRotation());
        MarkerImpl impl = new MarkerImpl(marker, options.getIcon());
        // Registered before selection: setSelected(true) then runs deselectAll over a map that
        // already holds this wrapper, and its own setSelected(false) returns at once because its
        // flag is still false.
        markers.put(marker, impl);
        if (options.isSelected()) {
            impl.setSelected(true);
        }
        return impl;
    }

    @Override
    public Circle2 addCircle(CircleOptions2 options) {
        final Circle circle = mtMap.addCircle(new CircleOptions().center(toSdk(options.getCenter())).radius(options.getRadius())
                .strokeWidth(options.getStrokeWidth()).strokeColor(options.getStrokeColor()).fillColor(options.getFillColor())
                .zIndex(options.getZIndex()).visible(options.isVisible()));
        // Circles, lines and polygons are not tracked; each wrapper only forwards to the SDK
        // object it closes over, and clear() removes that object from the map.
        return new Circle2() {
            @Override
            public void setCenter(@NonNull LatLng latLng) {
                circle.setCenter(toSdk(latLng));
            }

            @Override
            public void setZIndex(int zIndex) {
                circle.setZIndex(zIndex);
            }

            @Override
            public void setStrokeWidth(float strokeWidth) {
                circle.setStrokeWidth(strokeWidth);
            }

            @Override
            public void setStrokeColor(int color) {
                circle.setStrokeColor(color);
            }

            @Override
            public void setFillColor(int fillColor) {
                circle.setFillColor(fillColor);
            }

            @Override
            public void setRadius(double radius) {
                circle.setRadius(radius);
            }

            @Override
            public LatLng getCenter() {
                return toQcs(circle.getCenter());
            }

            @Override
            public double getRadius() {
                return circle.getRadius();
            }

            @Override
            public void setVisible(boolean visible) {
                circle.setVisible(visible);
            }

            @Override
            public float getStrokeWidth() {
                return circle.getStrokeWidth();
            }

            @Override
            public void clear() {
                circle.remove();
            }

            @SuppressWarnings("unchecked")
            @Override
            public <T> T get() {
                return (T) circle;
            }
        };
    }

    @Override
    public Polyline2 addPolyline(PolylineOptions2 options) {
        final Polyline line = mtMap.addPolyline(new PolylineOptions().addAll(toSdk(options.getPoints())).width(options.getWidth())
                .color(options.getColor()).zIndex(options.getZIndex()).visible(options.isVisible()).clickable(options.isClickable()));
        return new Polyline2() {
            @Override
            public void setPoints(List<LatLng> points) {
                line.setPoints(toSdk(points));
            }

            @Override
            public List<LatLng> getPoints() {
                return toQcs(line.getPoints());
            }

            @Override
            public void setColor(int color) {
                line.setColor(color);
            }

            @Override
            public void setBorderColor(int color) {
            }

            @Override
            public void setWidth(float width) {
                line.setWidth(width);
            }

            @Override
            public float getWidth() {
                return line.getWidth();
            }

            @Override
            public void setZIndex(int zIndex) {
                line.setZIndex(zIndex);
            }

            @Override
            public void setVisible(boolean visible) {
                line.setVisible(visible);
            }

            @Override
            public void clear() {
                line.remove();
            }

            @SuppressWarnings("unchecked")
            @Override
            public <T> T get() {
                return (T) line;
            }
        };
    }

    @Override
    public Polygon2 addPolygon(@NonNull PolygonOptions2 options) {
        final Polygon polygon = mtMap.addPolygon(new PolygonOptions().addAll(toSdk(options.getPoints()))
                .strokeWidth(options.getStrokeWidth()).strokeColor(options.getStrokeColor()).fillColor(options.getFillColor())
                .zIndex(options.getZIndex()).visible(options.isVisible()));
        return new Polygon2() {
            @Override
            public void setPolygonPoints(@NonNull List<LatLng> polygonPoints) {
                polygon.setPoints(toSdk(polygonPoints));
            }

            @Override
            public List<LatLng> getPolygonPoints() {
                return toQcs(polygon.getPoints());
            }

            @Override
            public void setFillWidth(float fillWidth) {
                // The fill width is the polygon's stroke width, the same value setStrokeWidth
                // sets.
                polygon.setStrokeWidth(fillWidth);
            }

            @Override
            public float getFillWidth() {
                return polygon.getStrokeWidth();
            }

            @Override
            public void setPoint(int index, LatLng point) {
                // Reads the points, replaces one and writes the list back; the index must lie in
                // 0..size-1, so a 4-point polygon accepts 0 to 3, and any other index makes
                // List.set throw IndexOutOfBoundsException.
                List<com.sankuai.meituan.mapsdk.maps.model.LatLng> points = polygon.getPoints();
                points.set(index, toSdk(point));
                polygon.setPoints(points);
            }

            @Override
            public void setStrokeColor(int strokeColor) {
                polygon.setStrokeColor(strokeColor);
            }

            @Override
            public void setStrokeWidth(float width) {
                polygon.setStrokeWidth(width);
            }

            @Override
            public void setVisible(boolean visible) {
                polygon.setVisible(visible);
            }

            @Override
            public void clear() {
                polygon.remove();
            }

            @SuppressWarnings("unchecked")
            @Override
            public <T> T get() {
                return (T) polygon;
            }
        };
    }

    @Override
    public void setMaxZoomLevel(float maxZoomLevel) {
        mtMap.setMaxZoomLevel(maxZoomLevel);
    }

    @Override
    public void setZoomLevel(float zoomLevel) {
        // The zoom changes at once, with no animation, and the target is kept.
        mtMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
    }

    @Override
    public void setCenterPoint(int x, int y) {
        mtMap.setPointToCenter(x, y);
    }

    @Override
    public void clearMap() {
        // The wrapper map is emptied along with the SDK map, so a removed marker can no longer be
        // looked up by a click.
        markers.clear();
        mtMap.clear();
    }

    @Override
    public void addOverlay(Overlay overlay) {
        CameraUpdate update = toCameraUpdate(overlay);
        if (update != null) {
            // The camera jumps at once; when no update is derived, nothing happens.
            mtMap.moveCamera(update);
        }
    }

    @Override
    public void animateOverlay(@NonNull Overlay overlay, long duration, final AnimationCallback callback) {
        CameraUpdate update = toCameraUpdate(overlay);
        if (update == null) {
            // Returns before onAnimationStart, so the callback hears neither start nor end.
            return;
        }
        if (callback != null) {
            // Start is reported before the animation begins, and end comes from both onCancel and
            // onFinish, so a cancelled move also ends.
            callback.onAnimationStart();
        }
        mtMap.animateCamera(update, duration, new MTMap.CancelableCallback() {
            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onAnimationEnd();
                }
            }

            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.onAnimationEnd();
                }
            }
        });
    }

    @Override
    public void addMapReadyListener(MapReadyRegistry.Listener listener) {
        if (mapReadyRegistry != null) {
            // A listener added before setMapReadyRegistry is dropped, so the registry has to be
            // set first.
            mapReadyRegistry.addListener(listener);
        }
    }

    @Override
    public void setMapReadyRegistry(MapReadyRegistry mapReadyRegistry) {
        this.mapReadyRegistry = mapReadyRegistry;
    }

    @Override
    public void setLocationStyle(LocationStyle locationStyle) {
        // Null turns the location layer off and leaves the style as it was; a non-null style turns
        // it on and applies fill colour, stroke colour and mode.
        mtMap.setMyLocationEnabled(locationStyle != null);
        if (locationStyle != null) {
            mtMap.setMyLocationStyle(new com.sankuai.meituan.mapsdk.maps.model.MyLocationStyle()
                    .radiusFillColor(locationStyle.getFillColor()).strokeColor(locationStyle.getStrokeColor())
                    .myLocationType(locationStyle.getMode()));
            BitmapDescriptor icon = toSdk(locationStyle.getIcon());
            // The location icon is replaced only when the provider gives a bitmap; otherwise the
            // earlier icon stays.
            if (icon != null) {
                mtMap.setLocationMarkerIcon(icon);
            }
        }
    }

    @Override
    public void setRouteColors(RouteColors colors) {
        routeColors = colors;
    }

    /** The style goes to the engine's view, which knows its style numbers. */
    @Override
    public void setMapStyle(String styleType) {
        mapSDK.getMapView().setMapStyle(styleType);
    }

    /** Fits the camera to the points of the objects (markers, lines, polygons, circles' centres). */
    @Override
    public void fitToObjects(List<MapObject> elements, boolean ignoreInvisible, boolean animateMovement, boolean onlyZoomIn,
            int animationDuration, int paddingLeft, int paddingRight, int paddingVertical) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        // Counts points included, not objects, since every point of a line or polygon widens the
        // bounds.
        int count = 0;
        for (MapObject element : elements) {
            List<LatLng> points = new ArrayList<>();
            if (element instanceof Marker2) {
                // Only markers are checked for visibility; lines, polygons, circles and routes are
                // included whether visible or not.
                if (ignoreInvisible && !((Marker2) element).isVisible()) {
                    continue;
                }
                points.add(((Marker2) element).getPosition());
            } else if (element instanceof Polyline2) {
                points.addAll(((Polyline2) element).getPoints());
            } else if (element instanceof Polygon2) {
                points.addAll(((Polygon2) element).getPolygonPoints());
            } else if (element instanceof Circle2) {
                points.add(((Circle2) element).getCenter());
            } else if (element instanceof Route && ((Route) element).getPoints() != null) {
                points.addAll(((Route) element).getPoints());
            }
            for (LatLng point : points) {
                builder.include(toSdk(point));
                count++;
            }
        }
        // With nothing to include the camera stays put, for example on an empty list or when every
        // marker is hidden and ignoreInvisible is set.
        if (count == 0) {
            return;
        }
        LatLngBounds bounds = builder.build();
        // The vertical padding is used for both top and bottom: left 20, right 30 and vertical 40
        // give 20, 30, 40, 40.
        CameraUpdate update = CameraUpdateFactory.newLatLngBoundsRect(bounds, paddingLeft, paddingRight, paddingVertical,
                paddingVertical);
        if (onlyZoomIn) {
            LatLngBounds visible = mtMap.getProjection().getVisibleRegion().getLatLngBounds();
            // When the current view already holds all the points, fitting them can only zoom in;
            // otherwise fitting would zoom out, so the camera just recentres on the bounds' centre
            // at the current zoom.
            if (!visible.contains(bounds)) {
                update = CameraUpdateFactory.newLatLng(bounds.getCenter());
            }
        }
        if (animateMovement) {
            // No callback is passed, so the end of this animation is reported to no one.
            mtMap.animateCamera(update, animationDuration, null);
        } else {
            mtMap.moveCamera(update);
        }
    }

    @Override
    public void setTrafficEnabled(boolean trafficEnabled) {
        mtMap.setTrafficEnabled(trafficEnabled);
    }

    @Override
    public void setGesturesEnabled(boolean rotateGestureEnabled, boolean scrollGestureEnabled, boolean scaleGestureEnabled,
            int paddingLeft, int paddingRight, int paddingTop, int paddingBottom) {
        // The scale flag drives the zoom gestures; all three go through the shared settings
        // adapter.
        uiSettings.setRotateGesturesEnabled(rotateGestureEnabled);
        uiSettings.setScrollGesturesEnabled(scrollGestureEnabled);
        uiSettings.setZoomGesturesEnabled(scaleGestureEnabled);
        // The SDK's setPadding takes left, top, right, bottom, so the arguments are reordered from
        // this method's left, right, top, bottom.
        mtMap.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /** The SDK's map types are 1 to 4 (normal, satellite, night, navi); any other is normal. */
    @Override
    public void setMapType(int type) {
        // So type 3 passes through unchanged, while 0 or 8 falls back to MAP_TYPE_NORMAL.
        mtMap.setMapType(type >= MTMap.MAP_TYPE_SATELLITE && type <= MTMap.MAP_TYPE_NAVI ? type : MTMap.MAP_TYPE_NORMAL);
    }

    @Override
    public void setCompassEnabled(boolean enabled) {
        uiSettings.setCompassEnabled(enabled);
    }

    @Override
    public void setBuildingsEnabled(boolean enabled) {
        mtMap.show3dBuilding(enabled);
    }

    @Override
    public void removeOverlay(@NonNull Overlay overlay) {
        // Only map objects are removed, through their own clear(); a marker wrapper's clear() also
        // drops it from the wrapper map, and any other overlay, such as a camera move, is ignored.
        if (overlay instanceof MapObject) {
            ((MapObject) overlay).clear();
        }
    }

    /** The SDK map hands out no location of its own. */
    @Override
    public Location getLastLocation() {
        return null;
    }

    @Override
    public void setTiltEnabled(boolean tiltEnabled) {
        uiSettings.setTiltGesturesEnabled(tiltEnabled);
    }

    @Override
    public UiSettings getUiSettings() {
        // One adapter, made in the constructor over the SDK's settings, shared with the gesture,
        // compass and tilt setters here.
        return uiSettings;
    }

    @Override
    public void setPlatform(AbstractMapView.Platform platform) {
        this.platform = platform;
    }

    @Override
    public AbstractMapView.Platform getPlatform() {
        return platform;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T get() {
        // Unchecked cast: the caller's target type must be MTMap, or the assignment at the call
        // site throws ClassCastException; the wrappers' get() works the same way for their SDK
        // objects.
        return (T) mtMap;
    }

    /** A marker on the SDK map, with its icon and selection. */
    private final class MarkerImpl implements Marker2 {
        private final Marker marker;
        /**
         * The provider last given, kept even when it produced no bitmap.
         */
        private IconProvider icon;
        /**
         * Kept only here; the SDK marker knows nothing of it, and only setSelected changes it.
         */
        private boolean selected;

        MarkerImpl(Marker marker, IconProvider icon) {
            this.marker = marker;
            this.icon = icon;
        }

        @Override
        public void setPosition(@NonNull LatLng latLng) {
            marker.setPosition(toSdk(latLng));
        }

        @Override
        public LatLng getPosition() {
            return toQcs(marker.getPosition());
        }

        @Override
        public void setZIndex(float zIndex) {
            marker.setZIndex(zIndex);
        }

        @Override
        public void setRotation(float rotation) {
            marker.setRotateAngle(rotation);
        }

        @Override
        public void setAnchor(float anchorU, float anchorV) {
            marker.setAnchor(anchorU, anchorV);
        }

        @Override
        public float getAnchorU() {
            return marker.getAnchorU();
        }

        @Override
        public float getAnchorV() {
            return marker.getAnchorV();
        }

        @Override
        public void setIcon(@NonNull IconProvider provider) {
            icon = provider;
            // The SDK icon is set even when the provider gives no bitmap, in which case null is
            // passed.
            marker.setIcon(toSdk(provider));
        }

        @Override
        public IconProvider getIcon() {
            return icon;
        }

        /** The SDK marker has no animation of its own: the marker stays where it is. */
        @Override
        public void startAnimation(Animation animation) {
        }

        @Override
        public void setVisible(boolean visible) {
            marker.setVisible(visible);
        }

        @Override
        public void setDraggable(boolean draggable) {
        }

        @Override
        public void setInfoWindowEnabled(boolean infoWindowEnable) {
            marker.setInfoWindowEnable(infoWindowEnable);
        }

        @Override
        public boolean isSelected() {
            return selected;
        }

        /** One marker is selected at a time; the listener hears of each change. */
        @Override
        public void setSelected(boolean selected) {
            // No-op when unchanged, so the listener hears only real changes and deselectAll stops
            // here: when this marker is being selected, deselectAll calls setSelected(false) on
            // it, which returns because its flag is still false.
            if (this.selected == selected) {
                return;
            }
            if (selected) {
                // The others are deselected before this flag is set, so their onDeselected calls
                // all come before this marker's onSelected.
                deselectAll();
            }
            this.selected = selected;
            if (markerSelectListener != null) {
                if (selected) {
                    markerSelectListener.onSelected(this);
                } else {
                    markerSelectListener.onDeselected(this);
                }
            }
        }

        @Override
        public void setClickable(boolean clickable) {
            marker.setClickable(clickable);
        }

        @Override
        public void showInfoWindow() {
            marker.showInfoWindow();
        }

        @Override
        public void hideInfoWindow() {
            marker.hideInfoWindow();
        }

        @Override
        public boolean isVisible() {
            return marker.isVisible();
        }

        @Override
        public void clear() {
            // Dropped from the wrapper map before the SDK marker is removed, so clicks no longer
            // resolve to it; its selected flag is left as it is and no onDeselected is sent.
            markers.remove(marker);
            marker.remove();
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> T get() {
            return (T) marker;
        }
    }
}
