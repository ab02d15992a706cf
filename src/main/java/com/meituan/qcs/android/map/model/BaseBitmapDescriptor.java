package com.meituan.qcs.android.map.model;

import com.meituan.qcs.android.map.interfaces.Overlay;

/**
 * A camera move as the map factory makes it (MapObjectFactory): its type says which of its fields
 * hold the move. -1 moves nothing (empty or cleared), 2 zooms to a level, 6 goes to a camera
 * position, 7 to a point (turned to a bearing when one is given), 9 fits bounds with one padding,
 * 10 fits bounds with a padding a side, 11 fits bounds inside a horizontal and a vertical margin,
 * 12 turns to a bearing. A map adapter turns it into its engine's camera update.
 */
public abstract class BaseBitmapDescriptor implements Overlay {
    public static final int TYPE_NONE = -1;
    public static final int TYPE_ZOOM_TO = 2;
    public static final int TYPE_CAMERA = 6;
    public static final int TYPE_LATLNG = 7;
    public static final int TYPE_BOUNDS = 9;
    public static final int TYPE_BOUNDS_RECT = 10;
    public static final int TYPE_BOUNDS_SQUARE = 11;
    public static final int TYPE_ROTATE = 12;

    public int type = TYPE_NONE;
    public boolean cleared;
    public float zoom;
    public float bearing = Float.NaN;
    public CameraPosition2 cameraPosition;
    public LatLng latLng;
    public LatLngBounds2 bounds;
    public int padding;
    public LatLngBounds2 bounds2;
    public int left2;
    public int right2;
    public int top2;
    public int bottom2;
    public LatLngBounds2 bounds3;
    public int horizontal3;
    public int vertical3;

    /** The engine's own object for this move, where the adapter keeps one. */
    public abstract <T> T getIconObject();

    @Override
    public <T> T get() {
        return getIconObject();
    }

    public void setEmpty() {
        type = TYPE_NONE;
    }

    public void setCleared() {
        type = TYPE_NONE;
        cleared = true;
    }

    public void setRotation(float rotate) {
        type = TYPE_ROTATE;
        bearing = rotate;
    }

    public void setScale(float scale) {
        type = TYPE_ZOOM_TO;
        zoom = scale;
    }

    public void setCameraPosition(CameraPosition2 position) {
        type = TYPE_CAMERA;
        cameraPosition = position;
    }

    public void setPosition(LatLng latLng) {
        type = TYPE_LATLNG;
        this.latLng = latLng;
        bearing = Float.NaN;
    }

    public void setPosition(LatLng latLng, float rotate) {
        setPosition(latLng);
        bearing = rotate;
    }

    public void setBounds(LatLngBounds2 bounds, int left, int right, int top, int bottom) {
        type = TYPE_BOUNDS_RECT;
        bounds2 = bounds;
        left2 = left;
        right2 = right;
        top2 = top;
        bottom2 = bottom;
    }

    public void setBounds(LatLngBounds2 bounds, int width, int height) {
        type = TYPE_BOUNDS_SQUARE;
        bounds3 = bounds;
        horizontal3 = width;
        vertical3 = height;
    }
}
