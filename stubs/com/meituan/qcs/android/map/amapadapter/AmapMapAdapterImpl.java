/*
 * Keeps one map per Host: each add call appends a shape to the map's shared objects list and each
 * shape's clear removes itself, so clearMap walks a copy of that list. Host.onCreate fires the
 * loaded listener only if already set, and once onDestroy clears every object getMap returns null.
 * setZoomLevel (capped at the max zoom: 25 under the default 20 gives 20) and fitToObjects replace
 * the camera and call onCameraChange then onCameraChangeFinish at once. tap offers clickable
 * markers at exactly the tapped point to the marker listener until one returns true, else the map
 * click listener gets it.
 */
package com.meituan.qcs.android.map.amapadapter;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import com.meituan.qcs.android.map.AbstractMapView;
import com.meituan.qcs.android.map.interfaces.Circle2;
import com.meituan.qcs.android.map.interfaces.IMapViewAdapter;
import com.meituan.qcs.android.map.interfaces.IconProvider;
import com.meituan.qcs.android.map.interfaces.MapHost;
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
import com.meituan.qcs.android.map.model.CameraPosition2;
import com.meituan.qcs.android.map.model.CircleOptions2;
import com.meituan.qcs.android.map.model.GradientLineOptions;
import com.meituan.qcs.android.map.model.LatLng;
import com.meituan.qcs.android.map.model.LocationStyle;
import com.meituan.qcs.android.map.model.MarkerOptions2;
import com.meituan.qcs.android.map.model.PolygonOptions2;
import com.meituan.qcs.android.map.model.PolylineOptions2;
import com.meituan.qcs.android.map.model.RouteColors;
import com.meituan.qcs.android.map.model.animation.Animation;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Gaode (AMap) map engine adapter, which the map views load by this name for
 * map type 1. There is no map engine here: the map keeps what is put on it (markers, lines,
 * polygons, circles, heat routes), its camera, zoom limits, settings and listeners, and draws
 * nothing; its view is a blank View. The map counts as loaded once its host is created.
 */
public class AmapMapAdapterImpl implements IMapViewAdapter {

    @Override
    public Pair<? extends View, MapHost> createInnerMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        return new Pair<>(new View(context), new Host());
    }

    @Override
    public Pair<? extends View, MapHost> createInnerTextureMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        return createInnerMapView(context, attrs, defStyleAttr);
    }

    /** The host of one map: its lifecycle ends the map on destroy. */
    static final class Host implements MapHost {
        private final StandInMap map = new StandInMap();

        @Override
        public QcsMap getMap() {
            return map.destroyed ? null : map;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            if (map.mapLoadedListener != null) {
                map.mapLoadedListener.onMapLoaded();
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onDestroy() {
            map.clearMap();
            map.destroyed = true;
        }

        @Override
        public void onLowMemory() {
        }

        @Override
        public void onRestart() {
        }
    }

    /** The map's state. */
    public static final class StandInMap implements QcsMap {
        final List<MapObject> objects = new ArrayList<>();
        private CameraPosition2 camera = new CameraPosition2(new LatLng(39.9, 116.4), 12f, 0f, 0f);
        private float maxZoom = 20f;
        private AbstractMapView.Platform platform = AbstractMapView.Platform.NATIVE;
        private final Settings uiSettings = new Settings();
        private CameraChangeListener cameraChangeListener;
        private MapClickListener mapClickListener;
        MapLoadedListener mapLoadedListener;
        private MarkerClickListener markerClickListener;
        private boolean trafficEnabled;
        private int mapType;
        boolean destroyed;

        /** The markers on the map now. */
        public List<Marker2> getMarkers() {
            List<Marker2> markers = new ArrayList<>();
            for (MapObject o : objects) {
                if (o instanceof Marker2) {
                    markers.add((Marker2) o);
                }
            }
            return markers;
        }

        /** A tap on the map at the point: the marker there (if any and clickable) or the map. */
        public void tap(LatLng point) {
            for (Marker2 m : getMarkers()) {
                StandInMarker marker = (StandInMarker) m;
                if (marker.clickable && marker.position.latitude == point.latitude
                        && marker.position.longitude == point.longitude) {
                    if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
                        return;
                    }
                }
            }
            if (mapClickListener != null) {
                mapClickListener.onMapClick(point);
            }
        }

        private void moveTo(CameraPosition2 position) {
            camera = position;
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(position);
                cameraChangeListener.onCameraChangeFinish(position);
            }
        }

        @Override
        public void setInfoWindowAdapter(InfoWindowAdapter infoWindowAdapter) {
        }

        @Override
        public void setCameraChangeListener(CameraChangeListener listener) {
            this.cameraChangeListener = listener;
        }

        @Override
        public void setInfoWindowClickListener(InfoWindowClickListener listener) {
        }

        @Override
        public void setMapClickListener(MapClickListener listener) {
            this.mapClickListener = listener;
        }

        @Override
        public void setMapLoadedListener(MapLoadedListener listener) {
            this.mapLoadedListener = listener;
        }

        @Override
        public void setScreenShotListener(ScreenShotListener2 listener) {
        }

        @Override
        public void setMarkerClickListener(MarkerClickListener listener) {
            this.markerClickListener = listener;
        }

        @Override
        public void setMarkerSelectListener(MarkerSelectListener listener) {
        }

        @Override
        public void setPoiClickListener(PoiClickListener listener) {
        }

        @Override
        public float getMaxZoomLevel() {
            return maxZoom;
        }

        @Override
        public Projection2 getProjection() {
            return null;
        }

        @Override
        public float getZoomLevel() {
            return camera.zoom;
        }

        @Override
        public CameraPosition2 getCameraPosition() {
            return camera;
        }

        @Override
        public Route addRoute(GradientLineOptions options) {
            final List<LatLng> points = new ArrayList<>(options.getLatLngs() == null ? new ArrayList<LatLng>() : options.getLatLngs());
            Route route = new Route() {
                @Override
                public List<LatLng> getPoints() {
                    return points;
                }

                @Override
                public int getProgressIndex() {
                    return 0;
                }

                @Override
                public void clear() {
                    objects.remove(this);
                }

                @Override
                @SuppressWarnings("unchecked")
                public <T> T get() {
                    return (T) points;
                }
            };
            objects.add(route);
            return route;
        }

        @Override
        public Marker2 addMarker(MarkerOptions2 options) {
            StandInMarker marker = new StandInMarker(this, options);
            objects.add(marker);
            return marker;
        }

        @Override
        public Circle2 addCircle(CircleOptions2 options) {
            StandInCircle circle = new StandInCircle(this, options);
            objects.add(circle);
            return circle;
        }

        @Override
        public Polyline2 addPolyline(PolylineOptions2 options) {
            StandInPolyline polyline = new StandInPolyline(this, options);
            objects.add(polyline);
            return polyline;
        }

        @Override
        public Polygon2 addPolygon(PolygonOptions2 options) {
            StandInPolygon polygon = new StandInPolygon(this, options);
            objects.add(polygon);
            return polygon;
        }

        @Override
        public void setMaxZoomLevel(float maxZoomLevel) {
            this.maxZoom = maxZoomLevel;
        }

        @Override
        public void setZoomLevel(float zoomLevel) {
            moveTo(new CameraPosition2(camera.target, Math.min(zoomLevel, maxZoom), camera.tilt, camera.bearing));
        }

        @Override
        public void setCenterPoint(int x, int y) {
        }

        @Override
        public void clearMap() {
            for (MapObject o : new ArrayList<>(objects)) {
                o.clear();
            }
        }

        @Override
        public void addOverlay(Overlay overlay) {
        }

        @Override
        public void animateOverlay(Overlay overlay, long duration, AnimationCallback callback) {
            if (callback != null) {
                callback.onAnimationStart();
                callback.onAnimationEnd();
            }
        }

        @Override
        public void addMapReadyListener(MapReadyRegistry.Listener listener) {
        }

        @Override
        public void setMapReadyRegistry(MapReadyRegistry mapReadyRegistry) {
        }

        @Override
        public void setLocationStyle(LocationStyle locationStyle) {
        }

        @Override
        public void setRouteColors(RouteColors colors) {
        }

        @Override
        public void setMapStyle(String styleType) {
        }

        /** Centres the camera on the objects' points (no view size here, so the zoom stays). */
        @Override
        public void fitToObjects(List<MapObject> elements, boolean ignoreInvisible, boolean animateMovement,
                boolean onlyZoomIn, int animationDuration, int paddingLeft, int paddingRight, int paddingVertical) {
            double lat = 0;
            double lng = 0;
            int n = 0;
            for (MapObject o : elements) {
                if (o instanceof Marker2 && (!ignoreInvisible || ((Marker2) o).isVisible())) {
                    lat += ((Marker2) o).getPosition().latitude;
                    lng += ((Marker2) o).getPosition().longitude;
                    n++;
                }
            }
            if (n > 0) {
                moveTo(new CameraPosition2(new LatLng(lat / n, lng / n), camera.zoom, camera.tilt, camera.bearing));
            }
        }

        @Override
        public void setTrafficEnabled(boolean trafficEnabled) {
            this.trafficEnabled = trafficEnabled;
        }

        @Override
        public void setGesturesEnabled(boolean rotateGestureEnabled, boolean scrollGestureEnabled, boolean scaleGestureEnabled,
                int paddingLeft, int paddingRight, int paddingTop, int paddingBottom) {
            uiSettings.setRotateGesturesEnabled(rotateGestureEnabled);
            uiSettings.setScrollGesturesEnabled(scrollGestureEnabled);
            uiSettings.setZoomGesturesEnabled(scaleGestureEnabled);
        }

        @Override
        public void setMapType(int type) {
            this.mapType = type;
        }

        @Override
        public void setCompassEnabled(boolean enabled) {
            uiSettings.setCompassEnabled(enabled);
        }

        @Override
        public void setBuildingsEnabled(boolean enabled) {
        }

        @Override
        public void removeOverlay(Overlay overlay) {
        }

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

        @Override
        @SuppressWarnings("unchecked")
        public <T> T get() {
            return (T) this;
        }
    }

    /** The map's controls and gestures as set. */
    static final class Settings implements UiSettings {
        boolean scale = true;
        boolean zoomGestures = true;
        boolean scrollGestures = true;
        boolean zoomControls = true;
        boolean compass;
        boolean myLocationButton;
        boolean rotateGestures = true;
        boolean tiltGestures = true;
        boolean scaleByCenter;
        int logoPosition;

        @Override
        public void setScaleEnabled(boolean enabled) {
            scale = enabled;
        }

        @Override
        public void setLogoPosition(int position) {
            logoPosition = position;
        }

        @Override
        public void setZoomGesturesEnabled(boolean enabled) {
            zoomGestures = enabled;
        }

        @Override
        public void setScrollGesturesEnabled(boolean enabled) {
            scrollGestures = enabled;
        }

        @Override
        public void setZoomControlsEnabled(boolean enabled) {
            zoomControls = enabled;
        }

        @Override
        public void setCompassEnabled(boolean enabled) {
            compass = enabled;
        }

        @Override
        public void setMyLocationButtonEnabled(boolean enabled) {
            myLocationButton = enabled;
        }

        @Override
        public void setRotateGesturesEnabled(boolean enabled) {
            rotateGestures = enabled;
        }

        @Override
        public void setTiltGesturesEnabled(boolean enabled) {
            tiltGestures = enabled;
        }

        @Override
        public void setGestureScaleByMapCenter(boolean byCenter) {
            scaleByCenter = byCenter;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T get() {
            return (T) this;
        }
    }

    /** A marker on the stand-in map. */
    public static final class StandInMarker implements Marker2 {
        private final StandInMap map;
        LatLng position;
        private float zIndex;
        private float rotation;
        private float anchorU;
        private float anchorV;
        private IconProvider icon;
        private boolean visible;
        private boolean infoWindowEnabled;
        private boolean infoWindowShown;
        private boolean selected;
        boolean clickable = true;

        StandInMarker(StandInMap map, MarkerOptions2 options) {
            this.map = map;
            this.position = options.getPosition();
            this.zIndex = options.getZIndex();
            this.rotation = options.getRotation();
            this.anchorU = options.getAnchorU();
            this.anchorV = options.getAnchorV();
            this.icon = options.getIcon();
            this.visible = options.isVisible();
            this.infoWindowEnabled = options.isInfoWindowEnabled();
            this.selected = options.isSelected();
        }

        @Override
        public void setPosition(LatLng latLng) {
            position = latLng;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public void setZIndex(float zIndex) {
            this.zIndex = zIndex;
        }

        @Override
        public void setRotation(float rotation) {
            this.rotation = rotation;
        }

        @Override
        public void setAnchor(float anchorU, float anchorV) {
            this.anchorU = anchorU;
            this.anchorV = anchorV;
        }

        @Override
        public float getAnchorU() {
            return anchorU;
        }

        @Override
        public float getAnchorV() {
            return anchorV;
        }

        @Override
        public void setIcon(IconProvider provider) {
            icon = provider;
        }

        @Override
        public IconProvider getIcon() {
            return icon;
        }

        /** No frames here: the animation starts and ends at once. */
        @Override
        public void startAnimation(Animation animation) {
        }

        @Override
        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        @Override
        public void setDraggable(boolean draggable) {
        }

        @Override
        public void setInfoWindowEnabled(boolean enabled) {
            infoWindowEnabled = enabled;
            if (!enabled) {
                infoWindowShown = false;
            }
        }

        @Override
        public boolean isSelected() {
            return selected;
        }

        @Override
        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        @Override
        public void setClickable(boolean clickable) {
            this.clickable = clickable;
        }

        @Override
        public void showInfoWindow() {
            infoWindowShown = infoWindowEnabled;
        }

        @Override
        public void hideInfoWindow() {
            infoWindowShown = false;
        }

        public boolean isInfoWindowShown() {
            return infoWindowShown;
        }

        @Override
        public boolean isVisible() {
            return visible;
        }

        @Override
        public void clear() {
            map.objects.remove(this);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T get() {
            return (T) this;
        }
    }

    /** A polyline on the stand-in map. */
    static final class StandInPolyline implements Polyline2 {
        private final StandInMap map;
        private List<LatLng> points;
        private float width;
        private int zIndex;

        StandInPolyline(StandInMap map, PolylineOptions2 options) {
            this.map = map;
            this.points = new ArrayList<>(options.getPoints());
            this.width = options.getWidth();
            this.zIndex = (int) options.getZIndex();
        }

        @Override
        public void setPoints(List<LatLng> points) {
            this.points = new ArrayList<>(points);
        }

        @Override
        public List<LatLng> getPoints() {
            return points;
        }

        @Override
        public void setColor(int color) {
        }

        @Override
        public void setBorderColor(int color) {
        }

        @Override
        public void setWidth(float width) {
            this.width = width;
        }

        @Override
        public float getWidth() {
            return width;
        }

        @Override
        public void setZIndex(int zIndex) {
            this.zIndex = zIndex;
        }

        @Override
        public void setVisible(boolean visible) {
        }

        @Override
        public void clear() {
            map.objects.remove(this);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T get() {
            return (T) this;
        }
    }

    /** A polygon on the stand-in map. */
    static final class StandInPolygon implements Polygon2 {
        private final StandInMap map;
        private List<LatLng> points;
        private float strokeWidth;

        StandInPolygon(StandInMap map, PolygonOptions2 options) {
            this.map = map;
            this.points = new ArrayList<>(options.getPoints());
            this.strokeWidth = options.getStrokeWidth();
        }

        @Override
        public void setPolygonPoints(List<LatLng> polygonPoints) {
            points = new ArrayList<>(polygonPoints);
        }

        @Override
        public List<LatLng> getPolygonPoints() {
            return points;
        }

        @Override
        public void setFillWidth(float fillWidth) {
            strokeWidth = fillWidth;
        }

        @Override
        public float getFillWidth() {
            return strokeWidth;
        }

        @Override
        public void setPoint(int index, LatLng point) {
            points.set(index, point);
        }

        @Override
        public void setStrokeColor(int strokeColor) {
        }

        @Override
        public void setStrokeWidth(float width) {
            strokeWidth = width;
        }

        @Override
        public void setVisible(boolean visible) {
        }

        @Override
        public void clear() {
            map.objects.remove(this);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T get() {
            return (T) this;
        }
    }

    /** A circle on the stand-in map. */
    static final class StandInCircle implements Circle2 {
        private final StandInMap map;
        private LatLng center;
        private double radius;
        private float strokeWidth;

        StandInCircle(StandInMap map, CircleOptions2 options) {
            this.map = map;
            this.center = options.getCenter();
            this.radius = options.getRadius();
            this.strokeWidth = options.getStrokeWidth();
        }

        @Override
        public void setCenter(LatLng latLng) {
            center = latLng;
        }

        @Override
        public void setZIndex(int zIndex) {
        }

        @Override
        public void setStrokeWidth(float strokeWidth) {
            this.strokeWidth = strokeWidth;
        }

        @Override
        public void setStrokeColor(int color) {
        }

        @Override
        public void setFillColor(int fillColor) {
        }

        @Override
        public void setRadius(double radius) {
            this.radius = radius;
        }

        @Override
        public LatLng getCenter() {
            return center;
        }

        @Override
        public double getRadius() {
            return radius;
        }

        @Override
        public void setVisible(boolean visible) {
        }

        @Override
        public float getStrokeWidth() {
            return strokeWidth;
        }

        @Override
        public void clear() {
            map.objects.remove(this);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T get() {
            return (T) this;
        }
    }
}
