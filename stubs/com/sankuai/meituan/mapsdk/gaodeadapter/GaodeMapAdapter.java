package com.sankuai.meituan.mapsdk.gaodeadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.sankuai.meituan.mapsdk.maps.CameraUpdate;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.UiSettings;
import com.sankuai.meituan.mapsdk.maps.interfaces.IMapAdapter;
import com.sankuai.meituan.mapsdk.maps.interfaces.IMapView;
import com.sankuai.meituan.mapsdk.maps.interfaces.LocationSource;
import com.sankuai.meituan.mapsdk.maps.interfaces.MapGestureListener;
import com.sankuai.meituan.mapsdk.maps.interfaces.PolygonDelegate;
import com.sankuai.meituan.mapsdk.maps.model.Arc;
import com.sankuai.meituan.mapsdk.maps.model.ArcOptions;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.Circle;
import com.sankuai.meituan.mapsdk.maps.model.CircleOptions;
import com.sankuai.meituan.mapsdk.maps.model.GroundOverlay;
import com.sankuai.meituan.mapsdk.maps.model.GroundOverlayOptions;
import com.sankuai.meituan.mapsdk.maps.model.HeatOverlay;
import com.sankuai.meituan.mapsdk.maps.model.HeatOverlayOptions;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;
import com.sankuai.meituan.mapsdk.maps.model.MyLocationStyle;
import com.sankuai.meituan.mapsdk.maps.model.Polygon;
import com.sankuai.meituan.mapsdk.maps.model.PolygonOptions;
import com.sankuai.meituan.mapsdk.maps.model.Polyline;
import com.sankuai.meituan.mapsdk.maps.model.PolylineOptions;
import com.sankuai.meituan.mapsdk.maps.model.Projection;
import com.sankuai.meituan.mapsdk.maps.model.RestrictBoundsFitMode;
import com.sankuai.meituan.mapsdk.maps.model.Text;
import com.sankuai.meituan.mapsdk.maps.model.TextOptions;
import com.sankuai.meituan.mapsdk.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the map SDK's Gaode engine adapter, which its map views load by this name for map
 * type 0 (the Baidu and Tencent adapters are the same stand-in under their names, types 2 and 1).
 * There is no map engine here: the map keeps what is put on it (markers, lines, polygons,
 * circles, texts), its camera, zoom limits, settings and listeners, and draws nothing; its view is
 * a blank View. The map counts as loaded once its view is created; a camera move is done at once
 * and told to the camera listener as finished. Screen points are a plain Mercator projection
 * around the camera's target at the view's centre.
 */
public class GaodeMapAdapter implements IMapAdapter {

    private final int mapType;
    private View view;
    private StandInMap map;
    private EngineView engineView;

    GaodeMapAdapter(boolean texture) {
        this(texture, 0);
    }

    protected GaodeMapAdapter(boolean texture, int mapType) {
        this.mapType = mapType;
    }

    @Override
    public View getInnerMapView(Context context) {
        view = new View(context);
        map = new StandInMap(view);
        engineView = new EngineView(map);
        return view;
    }

    @Override
    public View getInnerMapView(Context context, AttributeSet attr, int defStyle) {
        return getInnerMapView(context);
    }

    @Override
    public IMapView getMapView() {
        return engineView;
    }

    @Override
    public MTMap getMap() {
        return map;
    }

    @Override
    public int getMapType() {
        return mapType;
    }

    /** The engine view's lifecycle: created, the map is loaded; destroyed, it is cleared. */
    static final class EngineView implements IMapView {
        private final StandInMap map;

        EngineView(StandInMap map) {
            this.map = map;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            map.loaded = true;
            if (map.loadedListener != null) {
                map.loadedListener.onMapLoaded();
            }
            if (map.renderCallback != null) {
                map.renderCallback.onMapRenderFinished();
            }
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onDestroy() {
            map.clear();
        }

        @Override
        public void onLowMemory() {
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
        }

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
        }

        @Override
        public UiSettings getUiSettings() {
            return map.getUiSettings();
        }

        @Override
        public void setVisibility(int visibility) {
            map.view.setVisibility(visibility);
        }

        @Override
        public void setMapStyle(String style) {
            map.style = style;
        }
    }

    /** The map: what is on it, its camera and its listeners. */
    public static final class StandInMap extends MTMap {
        final View view;
        private final UiSettings uiSettings = new UiSettings();
        private final List<Marker> markers = new ArrayList<>();
        private final List<Polyline> polylines = new ArrayList<>();
        private final List<Polygon> polygons = new ArrayList<>();
        private final List<Circle> circles = new ArrayList<>();
        private final List<Text> texts = new ArrayList<>();
        private CameraPosition camera = new CameraPosition(new LatLng(39.908, 116.397), 10f, 0f, 0f);
        private float minZoom = 3f;
        private float maxZoom = 20f;
        private int nextId;
        boolean loaded;
        String style;
        private int mapStyleType = MAP_TYPE_NORMAL;
        private boolean trafficEnabled;
        private boolean myLocationEnabled;
        private MyLocationStyle myLocationStyle;
        private LocationSource locationSource;
        private int[] padding = new int[4];
        OnMapLoadedListener loadedListener;
        OnMapRenderCallback renderCallback;
        private OnCameraChangeListener cameraChangeListener;
        private OnMarkerClickListener markerClickListener;
        private OnMapClickListener mapClickListener;
        private OnMapLongClickListener mapLongClickListener;
        private OnMapPoiClickListener poiClickListener;
        private OnPolylineClickListener polylineClickListener;
        private OnInfoWindowClickListener infoWindowClickListener;
        private OnMarkerDragListener markerDragListener;
        private OnMapTouchListener touchListener;
        private OnIndoorStateChangeListener indoorListener;
        private InfoWindowAdapter infoWindowAdapter;
        private MapGestureListener gestureListener;

        StandInMap(View view) {
            this.view = view;
        }

        private String newId(String kind) {
            return kind + (nextId++);
        }

        @Override
        public void setHandDrawMapEnable(boolean flag) {
        }

        @Override
        public void setIndoorEnabled(Boolean flag) {
        }

        @Override
        public void setIndoorPosition(LatLng pt, String name, String root) {
        }

        @Override
        public void setIndoorFloor(int index) {
        }

        @Override
        public void setIndoorFloor(String name, String root) {
        }

        @Override
        public void setIndoorLevelPickerEnabled(Boolean flag) {
        }

        @Override
        public void setOnIndoorStateChangeListener(OnIndoorStateChangeListener listener) {
            indoorListener = listener;
        }

        @Override
        public void moveCamera(CameraUpdate update) {
            if (update == null) {
                return;
            }
            CameraPosition next = update.apply(camera);
            float zoom = Math.max(minZoom, Math.min(maxZoom, next.zoom));
            camera = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(camera);
                cameraChangeListener.onCameraChangeFinish(camera);
            }
        }

        /**
         * The duration is ignored here. The callback's onFinish runs before this method returns,
         * and onCancel is never called. A real map engine moves the camera over the given duration
         * and reports the end afterwards.
         */
        @Override
        public void animateCamera(CameraUpdate update, long duration, CancelableCallback callback) {
            moveCamera(update);
            if (callback != null) {
                callback.onFinish();
            }
        }

        @Override
        public void animateCamera(CameraUpdate update) {
            moveCamera(update);
        }

        @Override
        public void animateCamera(CameraUpdate update, CancelableCallback callback) {
            animateCamera(update, 0, callback);
        }

        @Override
        public void stopAnimation() {
        }

        @Override
        public void show3dBuilding(boolean is3DBuilding) {
        }

        @Override
        public void setLocationSource(LocationSource locationSource) {
            this.locationSource = locationSource;
        }

        @Override
        public void setMapGestureListener(MapGestureListener listener) {
            gestureListener = listener;
        }

        @Override
        public void setPointToCenter(int x, int y) {
        }

        @Override
        public CameraPosition getCameraPosition() {
            return camera;
        }

        @Override
        public UiSettings getUiSettings() {
            return uiSettings;
        }

        @Override
        public void setMyLocationEnabled(boolean enabled) {
            myLocationEnabled = enabled;
        }

        @Override
        public void setLocationMarkerIcon(BitmapDescriptor icon) {
        }

        @Override
        public Polyline addPolyline(PolylineOptions options) {
            Polyline polyline = new Polyline(newId("Polyline"), options);
            polylines.add(polyline);
            return polyline;
        }

        @Override
        public Polygon addPolygon(PolygonOptions options) {
            Polygon polygon = new Polygon(new PolygonShape(newId("Polygon"), options));
            polygons.add(polygon);
            return polygon;
        }

        @Override
        public Text addText(TextOptions options) {
            Text text = new Text(options);
            texts.add(text);
            return text;
        }

        @Override
        public Marker addMarker(MarkerOptions options) {
            Marker marker = new Marker(newId("Marker"), options);
            markers.add(marker);
            return marker;
        }

        /** The markers on the map (those not removed). */
        @Override
        public List<Marker> getMapScreenMarkers() {
            List<Marker> result = new ArrayList<>();
            for (Marker marker : markers) {
                if (!marker.isRemoved()) {
                    result.add(marker);
                }
            }
            return result;
        }

        @Override
        public float getMaxZoomLevel() {
            return maxZoom;
        }

        @Override
        public float getMinZoomLevel() {
            return minZoom;
        }

        @Override
        public float getZoomLevel() {
            return camera.zoom;
        }

        @Override
        public void setMinZoomLevel(float zoomLevel) {
            minZoom = zoomLevel;
        }

        @Override
        public void setMaxZoomLevel(float zoomLevel) {
            maxZoom = zoomLevel;
        }

        @Override
        public void clear() {
            for (Marker marker : markers) {
                marker.remove();
            }
            for (Polyline polyline : polylines) {
                polyline.remove();
            }
            for (Circle circle : circles) {
                circle.remove();
            }
            for (Text text : texts) {
                text.remove();
            }
            markers.clear();
            polylines.clear();
            polygons.clear();
            circles.clear();
            texts.clear();
        }

        @Override
        public List<LatLng> getBounderPoints(Marker marker) {
            List<LatLng> points = new ArrayList<>();
            if (marker != null && marker.getPosition() != null) {
                points.add(marker.getPosition());
            }
            return points;
        }

        @Override
        public void enableMultipleInfowindow(boolean isMultipleLabel) {
        }

        @Override
        public void setOnMapRenderCallback(OnMapRenderCallback listener) {
            renderCallback = listener;
        }

        @Override
        public void setOnCameraChangeListener(OnCameraChangeListener listener) {
            cameraChangeListener = listener;
        }

        @Override
        public void setOnMapPoiClickListener(OnMapPoiClickListener listener) {
            poiClickListener = listener;
        }

        @Override
        public void setOnPolylineClickListener(OnPolylineClickListener listener) {
            polylineClickListener = listener;
        }

        @Override
        public void setOnMarkerClickListener(OnMarkerClickListener listener) {
            markerClickListener = listener;
        }

        @Override
        public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
            infoWindowClickListener = listener;
        }

        @Override
        public void setOnMarkerDragListener(OnMarkerDragListener listener) {
            markerDragListener = listener;
        }

        @Override
        public void setOnMapLoadedListener(OnMapLoadedListener listener) {
            loadedListener = listener;
        }

        @Override
        public void setOnMapClickListener(OnMapClickListener listener) {
            mapClickListener = listener;
        }

        @Override
        public void setOnMapLongClickListener(OnMapLongClickListener listener) {
            mapLongClickListener = listener;
        }

        @Override
        public void setOnMapTouchListener(OnMapTouchListener listener) {
            touchListener = listener;
        }

        @Override
        public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
            infoWindowAdapter = adapter;
        }

        @Override
        public boolean isTrafficEnabled() {
            return trafficEnabled;
        }

        @Override
        public void setTrafficEnabled(boolean enabled) {
            trafficEnabled = enabled;
        }

        @Override
        public void setMapType(int type) {
            mapStyleType = type;
        }

        @Override
        public Circle addCircle(CircleOptions options) {
            Circle circle = new Circle(newId("Circle"), options);
            circles.add(circle);
            return circle;
        }

        @Override
        public void addArc(ArcOptions arcOptions) {
        }

        @Override
        public Arc addArcEnhance(ArcOptions arcOptions) {
            return new Arc(arcOptions);
        }

        @Override
        public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
            return new GroundOverlay(options);
        }

        /** There is no heat map drawing here: no overlay is made. */
        @Override
        public HeatOverlay addHeatOverlay(HeatOverlayOptions options) {
            return null;
        }

        @Override
        public LatLng getMapCenter() {
            return camera.target;
        }

        @Override
        public void setRestrictBounds(LatLngBounds bounds, RestrictBoundsFitMode mode) {
        }

        @Override
        public Projection getProjection() {
            return new MercatorProjection(camera, view.getWidth(), view.getHeight());
        }

        /** The screen shot of a map that draws nothing: a blank bitmap of the view's size. */
        @Override
        public void getMapScreenShot(OnMapScreenShotListener listener) {
            if (listener == null) {
                return;
            }
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
            listener.onMapScreenShot(bitmap);
            listener.onMapScreenShot(bitmap, 0);
        }

        @Override
        public float getScalePerPixel() {
            // metres per pixel at the camera's latitude
            return (float) (156543.03392 * Math.cos(Math.toRadians(camera.target.latitude)) / Math.pow(2, camera.zoom));
        }

        @Override
        public void setPadding(int left, int top, int right, int bottom) {
            padding = new int[]{left, top, right, bottom};
        }

        @Override
        public void setDrawPillarWith2DStyle(boolean state) {
        }

        @Override
        public void setMyLocationStyle(MyLocationStyle locationStyle) {
            myLocationStyle = locationStyle;
        }

        @Override
        public void setCameraCenterProportion(float proportionWidth, float proportionHeight) {
        }
    }

    /** A polygon's shape kept by the map. */
    static final class PolygonShape implements PolygonDelegate {
        private final String id;
        private List<LatLng> points;
        private float strokeWidth;
        private int strokeColor;
        private int fillColor;
        private float zIndex;
        private boolean visible;

        PolygonShape(String id, PolygonOptions options) {
            this.id = id;
            this.points = new ArrayList<>(options.getPoints());
            this.strokeWidth = options.getStrokeWidth();
            this.strokeColor = options.getStrokeColor();
            this.fillColor = options.getFillColor();
            this.zIndex = options.getZIndex();
            this.visible = options.isVisible();
        }

        @Override
        public void remove() {
            visible = false;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public List<LatLng> getPoints() {
            return new ArrayList<>(points);
        }

        @Override
        public void setPoints(List<LatLng> points) {
            this.points = new ArrayList<>(points);
        }

        @Override
        public float getStrokeWidth() {
            return strokeWidth;
        }

        @Override
        public void setStrokeWidth(float strokeWidth) {
            this.strokeWidth = strokeWidth;
        }

        @Override
        public int getStrokeColor() {
            return strokeColor;
        }

        @Override
        public void setStrokeColor(int strokeColor) {
            this.strokeColor = strokeColor;
        }

        @Override
        public int getFillColor() {
            return fillColor;
        }

        @Override
        public void setFillColor(int fillColor) {
            this.fillColor = fillColor;
        }

        @Override
        public float getZIndex() {
            return zIndex;
        }

        @Override
        public void setZIndex(float zIndex) {
            this.zIndex = zIndex;
        }

        @Override
        public boolean isVisible() {
            return visible;
        }

        @Override
        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        /** Ray casting over the polygon's points. */
        @Override
        public boolean contains(LatLng point) {
            boolean inside = false;
            for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
                LatLng a = points.get(i);
                LatLng b = points.get(j);
                if ((a.latitude > point.latitude) != (b.latitude > point.latitude)
                        && point.longitude < (b.longitude - a.longitude) * (point.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
                    inside = !inside;
                }
            }
            return inside;
        }
    }

    /** Web Mercator pixels (256 a tile) around the camera target at the view's centre. */
    static final class MercatorProjection implements Projection {
        private final CameraPosition camera;
        private final int width;
        private final int height;

        MercatorProjection(CameraPosition camera, int width, int height) {
            this.camera = camera;
            this.width = width;
            this.height = height;
        }

        private double worldSize() {
            return 256 * Math.pow(2, camera.zoom);
        }

        private double x(double longitude) {
            return (longitude + 180) / 360 * worldSize();
        }

        private double y(double latitude) {
            double sin = Math.sin(Math.toRadians(latitude));
            return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
        }

        @Override
        public LatLng fromScreenLocation(Point point) {
            double worldX = x(camera.target.longitude) + point.x - width / 2.0;
            double worldY = y(camera.target.latitude) + point.y - height / 2.0;
            double longitude = worldX / worldSize() * 360 - 180;
            double n = Math.PI - 2 * Math.PI * worldY / worldSize();
            double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
            return new LatLng(latitude, longitude);
        }

        /**
         * Only the camera's zoom and target go into these pixels; its tilt and bearing are not
         * applied. On a rotated or tilted camera, points therefore land elsewhere than on a real
         * map, whose projection turns and tilts with the camera.
         */
        @Override
        public Point toScreenLocation(LatLng latLng) {
            int px = (int) Math.round(x(latLng.longitude) - x(camera.target.longitude) + width / 2.0);
            int py = (int) Math.round(y(latLng.latitude) - y(camera.target.latitude) + height / 2.0);
            return new Point(px, py);
        }

        @Override
        public VisibleRegion getVisibleRegion() {
            LatLng topLeft = fromScreenLocation(new Point(0, 0));
            LatLng bottomRight = fromScreenLocation(new Point(width, height));
            return new VisibleRegion(new LatLngBounds(new LatLng(bottomRight.latitude, topLeft.longitude),
                    new LatLng(topLeft.latitude, bottomRight.longitude)));
        }
    }
}
