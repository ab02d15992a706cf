/*
 * Wraps an SDK circle behind the Circle2 interface, forwarding each setter and getter to it.
 * Positions pass through MapConverter in both directions. clear removes the circle from the map,
 * drops the adapter from the owning map's overlay manager when there is one, and logs the removal.
 */
package com.meituan.qcs.android.map.meituanadapter.mapsdk;

import android.support.annotation.NonNull;

import com.meituan.android.paladin.Paladin;
import com.meituan.qcs.android.map.business.MapLogger;
import com.meituan.qcs.android.map.interfaces.Circle2;
import com.meituan.qcs.android.map.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Circle;

/**
 * 圆
 */
public class CircleAdapter implements Circle2 {
    static {
        Paladin.register("3bb235591018581cbd9a979e99cd4075");
    }

    /**
     * Owning map, used only by clear for overlay bookkeeping and logging.
     */
    private MeituanQcsMap map;
    private Circle circle;

    public CircleAdapter(MeituanQcsMap map, @NonNull Circle circle) {
        this.map = map;
        this.circle = circle;
    }

    @Override
    public void setCenter(@NonNull LatLng value) {
        circle.setCenter(MapConverter.toLatLng(value));
    }

    @Override
    public LatLng getCenter() {
        return MapConverter.toLatLng(circle.getCenter());
    }

    @Override
    public void setStrokeColor(int value) {
        circle.setStrokeColor(value);
    }

    @Override
    public void setStrokeWidth(float value) {
        circle.setStrokeWidth(value);
    }

    @Override
    public float getStrokeWidth() {
        return circle.getStrokeWidth();
    }

    @Override
    public void setFillColor(int value) {
        circle.setFillColor(value);
    }

    @Override
    public void setZIndex(int value) {
        circle.setZIndex(value);
    }

    @Override
    public void setVisible(boolean value) {
        circle.setVisible(value);
    }

    @Override
    public void clear() {
        // The SDK circle is removed first; the overlay manager step is skipped when the map has
        // none.
        circle.remove();
        if (map.getOverlayManager() != null) {
            map.getOverlayManager().removeOverlay(this);
        }
        // Logs the removal with the native map type and platform taken from the owning map.
        MapLogger.logRemoveCircle(MeituanQcsMap.mapTypeToNative(map.getMapType()),this, map.getPlatform());
    }

    @Override
    public void setRadius(double value) {
        circle.setRadius(value);
    }

    @Override
    public double getRadius() {
        return circle.getRadius();
    }

    @Override
    public <T> T get() {
        // Unchecked cast: the caller must ask for the SDK Circle type, or a ClassCastException
        // occurs where the result is used.
        return (T)circle;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CircleAdapter circleAdapter = (CircleAdapter) o;

        // Equality and hashCode both go to the wrapped circle, so two adapters around the same
        // circle compare equal and hash alike.
        return circle.equals(circleAdapter.circle);
    }

    @Override
    public int hashCode() {
        return circle.hashCode();
    }
}
