/*
 * Wraps a Tencent SDK Circle behind the ICircle interface. Each call is forwarded to the wrapped
 * circle, and points are converted between the two LatLng types at the boundary. Besides the
 * circle, the only state is a cached center. It is filled on the first getCenter and replaced by
 * each successful setCenter.
 */
package com.sankuai.meituan.mapsdk.tencentadapter;

import android.support.annotation.NonNull;

import com.meituan.android.paladin.Paladin;
import com.sankuai.meituan.mapsdk.maps.interfaces.ICircle;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Circle;

class CircleAdapter implements ICircle {
    /**
     * Wrapped SDK circle. Every method dereferences it, so the constructor must be given a
     * non-null one.
     */
    private Circle circle;
    /**
     * Map-SDK copy of the center, null until the first getCenter or setCenter. Later getCenter
     * calls return this object without reading the circle again.
     */
    private LatLng center;

    static {
        Paladin.register("");
    }

    CircleAdapter(Circle circle) {
        this.circle = circle;
    }

    @Override
    public void remove() {
        circle.remove();
    }

    @Override
    public String getId() {
        return circle.getId();
    }

    @Override
    public LatLng getCenter() {
        try {
            // The center is built once from the SDK circle and then reused. If reading the SDK
            // center throws, the stack trace is printed and null is returned.
            if (center == null) {
                center =  new LatLng(circle.getCenter().latitude, circle.getCenter().longitude);
            }
            return center;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void setCenter(@NonNull LatLng latLng) {
        if (latLng == null) return;
        try {
            circle.setCenter(new com.tencent.tencentmap.mapsdk.maps.model.LatLng(latLng.latitude, latLng.longitude));
            // The cache changes only after the SDK accepted the new center, so a failed set keeps
            // the previous cached value.
            center = latLng;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public double getRadius() {
        return circle.getRadius();
    }

    @Override
    public void setRadius(double radius) {
        circle.setRadius(radius);
    }

    @Override
    public float getStrokeWidth() {
        return circle.getStrokeWidth();
    }

    @Override
    public void setStrokeWidth(float width) {
        circle.setStrokeWidth(width);
    }

    @Override
    public int getStrokeColor() {
        return circle.getStrokeColor();
    }

    @Override
    public void setStrokeColor(int color) {
        circle.setStrokeColor(color);
    }

    @Override
    public int getFillColor() {
        return circle.getFillColor();
    }

    @Override
    public void setFillColor(int color) {
        circle.setFillColor(color);
    }

    @Override
    public float getZIndex() {
        return circle.getZIndex();
    }

    @Override
    public void setZIndex(float zIndex) {
        // The SDK call takes an int z-index, so the fraction is truncated toward zero: 2.9 becomes
        // 2 and -0.5 becomes 0.
        circle.setZIndex((int) zIndex);
    }

    @Override
    public boolean isVisible() {
        return circle.isVisible();
    }

    @Override
    public void setVisible(boolean visible) {
        circle.setVisible(visible);
    }

    @Override
    public boolean contains(@NonNull LatLng latLng) {
        // A null point and any SDK exception both give false rather than throwing.
        if (latLng == null) {
            return false;
        }
        try {
            return circle.contains(new com.tencent.tencentmap.mapsdk.maps.model.LatLng(latLng.latitude, latLng.longitude));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
