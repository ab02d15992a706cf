/*
 * Map facade the rest of this code programs against. It registers listeners for taps, camera
 * changes, loading, screenshots, markers and info windows. It adds markers, circles, polylines,
 * polygons and routes, which come back as handles for later changes. It applies Overlay commands
 * directly or with animation, and it toggles display options such as traffic, gestures, compass,
 * buildings and tilt. PlatformAware adds platform selection, and get() exposes the wrapped object.
 */
package com.meituan.qcs.android.map.interfaces;

import android.graphics.Bitmap;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.meituan.qcs.android.map.model.CameraPosition2;
import com.meituan.qcs.android.map.model.CircleOptions2;
import com.meituan.qcs.android.map.model.GradientLineOptions;
import com.meituan.qcs.android.map.model.LatLng;
import com.meituan.qcs.android.map.model.LocationStyle;
import com.meituan.qcs.android.map.model.MarkerOptions2;
import com.meituan.qcs.android.map.model.Poi2;
import com.meituan.qcs.android.map.model.PolygonOptions2;
import com.meituan.qcs.android.map.model.PolylineOptions2;
import com.meituan.qcs.android.map.model.RouteColors;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public interface QcsMap extends PlatformAware, ObjectGetter {

    void setInfoWindowAdapter(InfoWindowAdapter infoWindowAdapter);

    /**
     * CameraChangeAdapter implements this listener for callers that want a gesture flag. Its
     * one-argument methods are final and forward to two-argument forms.
     */
    void setCameraChangeListener(CameraChangeListener cameraChangeListener);

    void setInfoWindowClickListener(InfoWindowClickListener infoWindowClickListener);

    void setMapClickListener(MapClickListener mapClickListener);

    void setMapLoadedListener(MapLoadedListener mapLoadedListener);

    void setScreenShotListener(ScreenShotListener2 screenShotListener);

    void setMarkerClickListener(MarkerClickListener markerClickListener);

    /**
     * MarkerSelector reports selection changes through this listener type, passing the overlay it
     * tracks.
     */
    void setMarkerSelectListener(MarkerSelectListener markerSelectListener);

    void setPoiClickListener(PoiClickListener poiClickListener);

    interface InfoWindowAdapter {
        View getInfoContents(Marker2 marker);
        View getInfoWindow(Marker2 marker);
    }

    interface CameraChangeListener {
        void onCameraChange(CameraPosition2 cameraPosition);
        void onCameraChangeFinish(CameraPosition2 cameraPosition);
    }

    /**
     * Deprecated variant that carries a moving flag on every callback and adds a separate
     * onCameraMove. CameraChangeAdapter puts a flag on top of the current CameraChangeListener
     * instead.
     */
    @Deprecated
    interface DeprecatedCameraListener {
        void onCameraChange(CameraPosition2 cameraPosition, boolean moving);
        void onCameraMove(boolean moving);
        void onCameraChangeFinish(CameraPosition2 cameraPosition, boolean moving);
    }

    interface InfoWindowClickListener {
        void onInfoWindowClick(Marker2 marker2);
    }

    interface MapClickListener {
        void onMapClick(LatLng latLng);
    }

    interface MapLoadedListener {
        void onMapLoaded();
    }

    interface ScreenShotListener2 {
        void onMapScreenShot(Bitmap bitmap);
    }

    interface MarkerClickListener {
        boolean onMarkerClick(Marker2 marker2);
    }

    interface MarkerSelectListener {
        void onSelected(Marker2 marker2);
        void onDeselected(Marker2 marker2);
    }

    interface PoiClickListener {
        void onPoiClick(Poi2 poi2);
    }

    interface OverlayListener {
        void onOverlayClick(Polygon2 polygon2);
    }


    /**
     * SOURCE retention means the compiler drops this annotation, so reflection cannot read it. It
     * declares no elements.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface MapStyleType { }

    float getMaxZoomLevel();

    Projection2 getProjection();

    float getZoomLevel();
    CameraPosition2 getCameraPosition();
    Route addRoute(GradientLineOptions routeOptions);
    Marker2 addMarker(@NonNull MarkerOptions2 markerOptions);
    Circle2 addCircle(CircleOptions2 circleOptions);
    Polyline2 addPolyline(PolylineOptions2 polylineOptions);
    Polygon2 addPolygon(@NonNull PolygonOptions2 polygonOptions);

    void setMaxZoomLevel(float maxZoomLevel);
    void setZoomLevel(float zoomLevel);
    /**
     * ViewportHelper calls this with the pixel center of the view's area inside its margins after
     * real layout changes.
     */
    void setCenterPoint(int x, int y);
    void clearMap();
    void addOverlay(Overlay overlay);
    void animateOverlay(@NonNull Overlay overlay, long duration, AnimationCallback callback);
    void addMapReadyListener(MapReadyRegistry.Listener listener);
    void setMapReadyRegistry(MapReadyRegistry mapReadyRegistry);
    void setLocationStyle(LocationStyle locationStyle);
    void setRouteColors(RouteColors colors);
    void setMapStyle(String styleType);
    /**
     * Margins come as left, right and a single paddingVertical value, unlike setGesturesEnabled,
     * which takes top and bottom separately.
     */
    void fitToObjects(List<MapObject> elements, boolean ignoreInvisible, boolean animateMovement, boolean onlyZoomIn,
                      int animationDuration, int paddingLeft, int paddingRight, int paddingVertical);

    void setTrafficEnabled(boolean trafficEnabled);
    void setGesturesEnabled(
            boolean rotateGestureEnabled,
            boolean scrollGestureEnabled,
            boolean scaleGestureEnabled,
            int paddingLeft,
            int paddingRight,
            int paddingTop,
            int paddingBottom
    );
    void setMapType(int type);

    void setCompassEnabled(boolean enabled);
    void setBuildingsEnabled(boolean enabled);


    void removeOverlay(@NonNull Overlay overlay);
    /**
     * Nullable, so callers must handle a missing location.
     */
    @Nullable
    Location getLastLocation();
    void setTiltEnabled(boolean tiltEnabled);
    UiSettings getUiSettings();

    interface MapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    interface AnimationCallback {
        void onAnimationStart();
        void onAnimationEnd();
    }
}
