/*
 * Creates Overlay values as new EmptyBitmapDescriptor objects, each set up by one setter call:
 * empty or cleared state, rotation, scale, camera position, position with optional rotation, or
 * bounds with margins. Nothing is cached, so each call returns a fresh object. ViewportHelper uses
 * createInBounds to rebuild overlays with view margins added.
 */
package com.meituan.qcs.android.map.factory;

import android.support.annotation.NonNull;

import com.meituan.qcs.android.map.interfaces.Overlay;
import com.meituan.qcs.android.map.model.CameraPosition2;
import com.meituan.qcs.android.map.model.EmptyBitmapDescriptor;
import com.meituan.qcs.android.map.model.LatLng;
import com.meituan.qcs.android.map.model.LatLngBounds2;

public final class MapObjectFactory {

    static {
        com.meituan.android.paladin.b.a("396bf2604b78b5af832d293711cf6249");
    }

    /**
     * createEmpty and createCleared differ only in which state setter they call.
     */
    public static Overlay createEmpty() {
        EmptyBitmapDescriptor result = new EmptyBitmapDescriptor();
        result.setEmpty();
        return result;
    }

    public static Overlay createCleared() {
        EmptyBitmapDescriptor result = new EmptyBitmapDescriptor();
        result.setCleared();
        return result;
    }

    public static Overlay createRotated(float rotate) {
        EmptyBitmapDescriptor result = new EmptyBitmapDescriptor();
        result.setRotation(rotate);
        return result;
    }

    public static Overlay createScaled(float scale) {
        EmptyBitmapDescriptor result = new EmptyBitmapDescriptor();
        result.setScale(scale);
        return result;
    }

    public static Overlay createFromCamera(@NonNull CameraPosition2 position) {
        EmptyBitmapDescriptor result = new EmptyBitmapDescriptor();
        result.setCameraPosition(position);
        return result;
    }

    public static Overlay createAtLatLng(@NonNull LatLng latlng) {
        EmptyBitmapDescriptor result = new EmptyBitmapDescriptor();
        result.setPosition(latlng);
        return result;
    }

    public static Overlay createAtLatLngRotated(@NonNull LatLng latlng, float rotate) {
        EmptyBitmapDescriptor result = new EmptyBitmapDescriptor();
        result.setPosition(latlng, rotate);
        return result;
    }

    /**
     * Margins come in the order left, right, top, bottom, unlike Android's usual left, top, right,
     * bottom, so swapped arguments still compile.
     */
    public static Overlay createInBounds(@NonNull LatLngBounds2 bounds, int left, int right, int top, int bottom) {
        EmptyBitmapDescriptor result = new EmptyBitmapDescriptor();
        result.setBounds(bounds, left, right, top, bottom);
        return result;
    }

    /**
     * Passes width and height straight to the two-int setBounds overload and does no margin
     * arithmetic here.
     */
    public static Overlay createInBoundsPadded(@NonNull LatLngBounds2 bounds, int width, int height) {
        EmptyBitmapDescriptor result = new EmptyBitmapDescriptor();
        result.setBounds(bounds, width, height);
        return result;
    }
}
