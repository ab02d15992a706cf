package com.sankuai.meituan.mapsdk.maps;

import android.graphics.Bitmap;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;

import com.sankuai.meituan.mapsdk.maps.interfaces.LocationSource;
import com.sankuai.meituan.mapsdk.maps.interfaces.MapGestureListener;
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
import com.sankuai.meituan.mapsdk.maps.model.IndoorBuilding;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;
import com.sankuai.meituan.mapsdk.maps.model.MapPoi;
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

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * The class used to manipulate the map.
 */
public abstract class MTMap {

    /**
     * Kept only at compile time (RetentionPolicy.SOURCE), so lint can check int arguments against
     * the four MAP_TYPE_* constants. At runtime these are plain ints from 1 to 4, and nothing
     * checks them.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {
            MAP_TYPE_NORMAL,
            MAP_TYPE_SATELLITE,
            MAP_TYPE_NIGHT,
            MAP_TYPE_NAVI
    })
    public @interface MapStyleType {}

    /**
     * Defines the style of the map to the normal.
     */
    public static final int MAP_TYPE_NORMAL = 1;

    /**
     * Defines the style of the map to the satellite.
     */
    public static final int MAP_TYPE_SATELLITE = 2;

    /**
     * Defines the style of the map to the night.
     */
    public static final int MAP_TYPE_NIGHT = 3;

    /**
     * Defines the style of the map to the navi.
     */
    public static final int MAP_TYPE_NAVI = 4;

    /**
     * Interface definition for a callback to be invoked when an info window is clicked.
     */
    public interface OnInfoWindowClickListener {
        /**
         * Callback method used when an info window is clicked(the infowindow is DefaultInfoWindow)
         *
         * @param marker The clicked marker
         */
        void onInfoWindowClick(Marker marker);

        /**
         * Callback method used when an info window is clicked(the infowindow is customized)
         *
         * @param left the left border of the customized infowindow
         * @param top the top border of the customized infowindow
         * @param right the right border of the customized infowindow
         * @param bottom the bottom border of the customized infowindow
         */
        void onInfoWindowClickLocation(int left, int top, int right, int bottom);
    }

    /**
     * Interface definition for a callback to be invoked when map status changed
     */
    public interface OnCameraChangeListener {
        /**
         * Camera change callback method
         *
         * @param cameraPosition the new camera when map status changed.
         */
        void onCameraChange(CameraPosition cameraPosition);

        /**
         * @param cameraPosition the current camera when map status changed.
         * Camera change finish callback method
         */
        void onCameraChangeFinish(CameraPosition cameraPosition);
    }

    /**
     * Interface definition for a callback to be invoked when a marker is clicked.
     */
    public interface OnMarkerClickListener {
        /**
         * Callback method used when a marker is clicked.
         *
         * @param marker The marker clicked
         * @return true to indicate that we have consumed the event and that we do not
         * want the the default behavior to occur (which is for the camera to move such
         * that the marker is centered and for the marker's info window to open, if it has one).
         * false to indicate that we have not consumed the event and that we wish for the
         * default behavior to occur
         */
        boolean onMarkerClick(Marker marker);
    }

    /**
     * Interface definition for a callback to be invoked when a marker is dragged.
     */
    public interface OnMarkerDragListener {
        /**
         * Callback method used when a marker drag start.
         *
         * @param marker The marker begins to drag
         */
        void onMarkerDragStart(Marker marker);

        /**
         * Callback method used during a marker drag.
         *
         * @param marker The marker is being dragged
         */
        void onMarkerDrag(Marker marker);

        /**
         * Callback method used when a marker drag ended.
         *
         * @param marker The marker ended dragging
         */
        void onMarkerDragEnd(Marker marker);
    }

    /**
     * Interface definition for a callback to be invoked when polyline is clicked.
     */
    public interface OnPolylineClickListener {
        /**
         * Callback method used when a polyline is clicked.
         *
         * @param polyline      The polyline clicked
         * @param referencePoint To which the distance of the polyline is the shortest in the clicked position
         */
        void onPolylineClick(Polyline polyline, LatLng referencePoint);
    }

    /**
     * Interface definition for a callback to be invoked when a poi on the map is clicked.
     */
    public interface OnMapPoiClickListener {
        /**
         * Callback method used when a poi is clicked.
         *
         * @param mapPoi The poi clicked
         */
        void onMapPoiClick(MapPoi mapPoi);
    }

    /**
     * Registered with setOnMapRenderCallback. Rendering finished and map loaded are reported
     * through separate interfaces and setters, so a listener for one does not receive the other.
     */
    public interface OnMapRenderCallback {
        /**
         * Callback method used when maps rendering is complete
         */
        void onMapRenderFinished();
    }

    /**
     * Interface definition for a callback to be invoked when the map is loaded.
     *
     */
    public interface OnMapLoadedListener {
        /**
         * Callback method used when the map is loaded.
         *
         */
        void onMapLoaded();
    }

    /**
     * Interface definition for a callback to be invoked when screen is clicked.
     *
     */
    public interface OnMapClickListener {
        /**
         * Callback method used when screen is clicked.
         *
         * @param latLng the geo coordinate corresponding to the screen position
         */
        void onMapClick(LatLng latLng);
    }

    /**
     * Interface definition for a callback to be invoked when screen is long clicked.
     *
     */
    public interface OnMapLongClickListener {
        /**
         * Callback method used when screen is long clicked.
         *
         * @param latLng the geo coordinate corresponding to the screen position
         */
        void onMapLongClick(LatLng latLng);
    }

    /**
     * Interface definition for a callback to be invoked screen capture finished.
     *
     */
    public interface OnMapScreenShotListener {
        /**
         * Screenshot callback method
         */
        void onMapScreenShot(Bitmap bitmap);

        /**
         * Screenshot callback method
         * @param status  -1 The rendering status of the basemap is unknown
         *                 0 rendering complete
         *                 1 renders out part of
         */
        void onMapScreenShot(Bitmap bitmap, int status);
    }

    /**
     * Interface definition for a callback to be invoked when users customize the marker info
     *
     */
    public interface InfoWindowAdapter {
        /**
         * Callback method used when users customize the whole infowindow.
         * Return null if you don't want to replace the whole infowindow.
         *
         * @return A customized infowindow.
         */
        View getInfoWindow(Marker marker);

        /**
         * Callback method used when users customize the content of the infowindow.
         * Return null if you don't want to replace the contents of the infowindow.
         *
         * @return The contents of the infowindow.
         */
        View getInfoContents(Marker marker);
    }

    /**
     * Interface definition for a callback to be invoked when touch event is dispatched.
     *
     */
    public interface OnMapTouchListener {
        /**
         * Callback method used when touch event is dispatched.
         *
         * @param motionEvent the MotionEvent object
         */
        void onTouch(MotionEvent motionEvent);
    }

    /**
     * Callback interface for camera animate finish or cancel.
     */
    public interface CancelableCallback {
        /**
         * Cancel callback
         */
        void onCancel();

        /**
         * Finish callback
         */
        void onFinish();
    }

    /**
     * Registered with setOnIndoorStateChangeListener. The interface has no default methods, so
     * every implementation must supply all three callbacks, each returning a boolean.
     */
    public interface OnIndoorStateChangeListener {
        /**
         * 室内地图图层被激活，得到焦点
         */
        boolean onIndoorLevelActivated(IndoorBuilding building);

        /**
         * 室内地图图层失去焦点
         */
        boolean onIndoorBuildingDeactivated();

        boolean onIndoorBuildingFocused();
    }

    abstract public void setHandDrawMapEnable(boolean flag);
    /**
     * This setter and setIndoorLevelPickerEnabled take a boxed Boolean, unlike
     * setHandDrawMapEnable, so a caller can pass null and the implementation must decide how to
     * treat it.
     */
    abstract public void setIndoorEnabled(Boolean flag);
    abstract public void setIndoorPosition(LatLng pt, String name, String root);
    /**
     * A floor can be chosen by index or by name together with root, the same pair that
     * setIndoorPosition takes.
     */
    abstract public void setIndoorFloor(int index);
    abstract public void setIndoorFloor(String name, String root);
    abstract public void setIndoorLevelPickerEnabled(Boolean flag);
    abstract public void setOnIndoorStateChangeListener(OnIndoorStateChangeListener listener);
    /**
     * Resets the map's view so that the specified geographical area is centered in the map view,
     * with an optional padding around the edges. For this method to work before the map layout has been done,
     * you must have previously called {MTMap#setPadding(int, int, int, int)} with appropriate padding values
     *
     * @param update A camera update object containing the desired updates.
     */
    abstract public void moveCamera(CameraUpdate update);

    /**
     * Resets the map's view so that the specified geographical area is centered in the map view,
     * with an optional padding around the edges. For this method to work before the map layout has been done,
     * consider using{MTMap#animateCamera(CameraUpdate, long, CancelableCallback)}.
     *
     * @param update A camera update object containing the desired updates.
     * @param duration The duration of the animation in milliseconds.
     * @param callback An optional callback to be notified from the main thread when the animation stops.
     * If the animation stops due to its natural completion, the callback will be notified with onFinish().
     * If the animation stops due to interruption by a later camera movement or a user gesture,
     * onCancel() will be called.
     */
    abstract public void animateCamera(@NonNull CameraUpdate update, long duration, CancelableCallback callback);

    /**
     * Animate the map's view so that the specified geographical area is centered in the
     * map view, with an optional padding around the edges. For this method to work before
     * the map layout has been done, considers using{MTMap#animateCamera(CameraUpdate, long, CancelableCallback)}.
     *
     * @param update A camera update object containing the desired updates.
     */
    abstract public void animateCamera(@NonNull CameraUpdate update);

    /**
     * Animate the map's view so that the specified geographical area is centered in the
     * map view, with an optional padding around the edges. For this method to work before
     * the map layout has been done, considers using{MTMap#animateCamera(CameraUpdate, long, CancelableCallback)}.
     *
     * @param update A camera update object containing the desired updates.
     * @param callback An optional callback to be notified from the main thread when the animation stops.
     */
    abstract public void animateCamera(@NonNull CameraUpdate update, CancelableCallback callback);

    /**
     * Stops the current animation. This will cause any {@link CancelableCallback} pass through
     * {MTMap#animateCamera(CameraUpdate, long, CancelableCallback)} to be notified
     * through a call to onCancel().
     *
     */
    abstract public void stopAnimation();

    /**
     * Sets 3D display of the building or not.
     * @param is3DBuilding Whether the building is displayed in 3D.
     */
    public abstract void show3dBuilding(boolean is3DBuilding);

    /**
     * Sets the location data to provide all kinds of parameters.
     * @param locationSource The user provides the specific interface method.
     */
    public abstract void setLocationSource(LocationSource locationSource);

    /**
     * Gesture callbacks come through MapGestureListener, separately from setOnMapTouchListener,
     * which passes on raw MotionEvents.
     */
    public abstract void setMapGestureListener(MapGestureListener listener);

    /**
     * Sets the map to move around the point corresponding to the screen coordinates.
     */
    public abstract void setPointToCenter(int x, int y);

    /**
     * Gets the map current camera location.
     */
    abstract public CameraPosition getCameraPosition();

    /**
     * Gets the UI settings, which control the map gestures and buttons.
     */
    abstract public UiSettings getUiSettings();

    /**
     * The location shown here is supplied through setLocationSource. Its look is set through
     * setLocationMarkerIcon and setMyLocationStyle.
     */
    public abstract void setMyLocationEnabled(boolean enabled);

    /**
     * Sets the icon of the location marker.
     * @param icon the marker icon
     */
    abstract public void setLocationMarkerIcon(BitmapDescriptor icon);

    abstract public Polyline addPolyline(@NonNull PolylineOptions options);

    abstract public Polygon addPolygon(@NonNull PolygonOptions options);

    abstract public Text addText(TextOptions options);

    abstract public Marker addMarker(@NonNull MarkerOptions options);

    abstract public List<Marker> getMapScreenMarkers();

    /**
     * Zoom levels are floats, so both the limits and the current level can be fractional.
     */
    abstract public  float getMaxZoomLevel();

    abstract public float getMinZoomLevel();

    public abstract float getZoomLevel();

    abstract public void setMinZoomLevel(float zoomLevel);

    abstract public void setMaxZoomLevel(float zoomLevel);

    public abstract void clear();

    public abstract List<LatLng> getBounderPoints(Marker marker);

    /**
     * Instructing polygon area marked, whether to field appear if the mark collision
     */
    public abstract void enableMultipleInfowindow(boolean isMultipleLabel);

    /**
     * Each listener setter takes a single object rather than adding to a list.
     */
    abstract public void setOnMapRenderCallback(OnMapRenderCallback listener);

    abstract public void setOnCameraChangeListener(OnCameraChangeListener listener);

    abstract public void setOnMapPoiClickListener(OnMapPoiClickListener listener);

    abstract public void setOnPolylineClickListener(OnPolylineClickListener listener);

    abstract public void setOnMarkerClickListener(OnMarkerClickListener listener);

    abstract public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener);

    abstract public void setOnMarkerDragListener(OnMarkerDragListener listener);

    abstract public void setOnMapLoadedListener(OnMapLoadedListener listener);

    abstract public void setOnMapClickListener(OnMapClickListener listener);

    abstract public void setOnMapLongClickListener(OnMapLongClickListener listener);

    /**
     * This MTMap.OnMapTouchListener is a different type from MapView.OnMapTouchListener, even
     * though both declare onTouch(MotionEvent). An implementation of one cannot be passed to the
     * other's setter.
     */
    abstract public void setOnMapTouchListener(OnMapTouchListener listener);

    /**
     * getInfoWindow replaces the whole window and getInfoContents only its contents. Clicks on a
     * customized window arrive as onInfoWindowClickLocation rather than onInfoWindowClick.
     */
    public abstract void setInfoWindowAdapter(InfoWindowAdapter adapter);

    abstract public boolean isTrafficEnabled();

    abstract public void setTrafficEnabled(boolean enabled);

    /**
     * Expected values are the MAP_TYPE_* constants grouped in MapStyleType. The parameter is a
     * plain int without that annotation, so lint does not check it here.
     */
    abstract public void setMapType(int type);

    abstract public Circle addCircle(@NonNull CircleOptions options);

    /**
     * This method is no longer supported, please use {MTMap#addArcEnhance(ArcOptions arcOptions)}
     */
    @Deprecated
    abstract public void addArc(ArcOptions arcOptions);

    /**
     * The closed graphics used in geo-fence function
     *
     * @param arcOptions Class ArcOptions
     */
    public abstract Arc addArcEnhance(ArcOptions arcOptions);

    abstract public GroundOverlay addGroundOverlay(GroundOverlayOptions options);

    public abstract HeatOverlay addHeatOverlay(HeatOverlayOptions options);

    public abstract LatLng getMapCenter();

    public abstract void setRestrictBounds(LatLngBounds bounds, RestrictBoundsFitMode mode);

    /**
     * Gets the coordinate conversion tool.
     *
     * @return It translated the geographical coordinates into map coordinates.
     */
    abstract public Projection getProjection();

    /**
     * Returns nothing, so the image only arrives later through the listener. The listener must
     * implement both overloads, and the one with a status reports -1, 0 or 1.
     */
    abstract public void getMapScreenShot(OnMapScreenShotListener onMapScreenShotListener);


    public abstract float getScalePerPixel();

    /**
     * Set the padding, which is used in {#moveCamera(mtmap.CameraUpdate)}.
     */
    abstract public void setPadding(int left, int top, int right, int bottom);

    /**
     * 2D Drawing three-dimensional column style.
     */
    @Deprecated
    abstract public void setDrawPillarWith2DStyle(boolean state);

    /**
     * Style of the location marker enabled by setMyLocationEnabled, alongside the icon set through
     * setLocationMarkerIcon.
     */
    public abstract void setMyLocationStyle(MyLocationStyle locationStyle);

    /**
     * Sets the location around the camera center according to the specified scale.
     *
     * @param proportionWidth  The proportion of the camera around the screen at the center of the width
     * @param proportionHeight The proportion of the camera around the screen at the center of the height
     */
    public abstract void setCameraCenterProportion(float proportionWidth, float proportionHeight);
}
