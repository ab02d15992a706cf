/*
 * Handle to a marker returned by QcsMap.addMarker. Its position, rotation, z-order, anchor, icon,
 * animation, visibility, dragging, info window and selection state can be changed after it is
 * added.
 */
package com.meituan.qcs.android.map.interfaces;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meituan.qcs.android.map.model.LatLng;
import com.meituan.qcs.android.map.model.animation.Animation;

public interface Marker2 extends
        MapObject {
    void setPosition(@NonNull LatLng latLng);

    LatLng getPosition();

    void setZIndex(float zIndex);

    void setRotation(float rotation);

    /**
     * Takes the anchor as a u, v pair, which getAnchorU and getAnchorV read back.
     */
    void setAnchor(float anchorU, float anchorV);

    float getAnchorU();

    float getAnchorV();

    void setIcon(@NonNull IconProvider provider);

    @Nullable
    IconProvider getIcon();

    void startAnimation(Animation animation);

    void setVisible(boolean visible);

    void setDraggable(boolean draggable);

    void setInfoWindowEnabled(boolean infoWindowEnable);

    boolean isSelected();

    void setSelected(boolean selected);

    /** Whether a tap on the marker is taken (and reported) at all. */
    void setClickable(boolean clickable);

    void showInfoWindow();

    void hideInfoWindow();

    boolean isVisible();

    /**
     * Picks an IconProvider for a given distance, so the icon can change with that distance.
     */
    interface IconSupplier {
        IconProvider provideIcon(float distance);
    }

    @Override
    void clear();
}
