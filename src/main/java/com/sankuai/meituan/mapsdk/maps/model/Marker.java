/*
 * Copies a MarkerOptions into its own fields when built, then lets setters change those fields in
 * place, so calling the options' setters afterwards does not change the marker. Removal is
 * one-way: remove sets a flag nothing clears, after which isVisible reports false and the info
 * window cannot be shown again. Whether the info window is shown depends on infoWindowEnable and
 * removed together, so showInfoWindow must come after the window is enabled to have any effect.
 */
package com.sankuai.meituan.mapsdk.maps.model;

/**
 * A marker on the map: its options as set, changed in place, and whether it is still on the map
 * and shows its info window.
 */
public final class Marker {
    private final String id;
    private LatLng position;
    private BitmapDescriptor icon;
    private float anchorU;
    private float anchorV;
    private float zIndex;
    /**
     * Not read from the options, so every marker starts with an angle of 0.
     */
    private float rotateAngle;
    private boolean visible;
    /**
     * Not read from the options either, so every new marker starts clickable until
     * setClickable(false).
     */
    private boolean clickable = true;
    private boolean infoWindowEnable;
    private boolean infoWindowShown;
    private boolean removed;
    private String title;

    /**
     * Only position, icon, anchor, z-index, visibility, info-window enabling and title are copied;
     * other option values are not kept here.
     */
    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
        this.zIndex = options.getZIndex();
        this.visible = options.isVisible();
        this.infoWindowEnable = options.isInfoWindowEnable();
        this.title = options.getTitle();
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setAnchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public boolean isVisible() {
        // Removal overrides the flag: after remove this is false even while visible is true, and
        // setVisible(true) cannot bring it back.
        return visible && !removed;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setInfoWindowEnable(boolean enable) {
        this.infoWindowEnable = enable;
        // Disabling also hides a window that is showing; enabling does not show one, that still
        // needs showInfoWindow.
        if (!enable) {
            infoWindowShown = false;
        }
    }

    /** Shows the info window, where the marker has one and is on the map. */
    public void showInfoWindow() {
        // Assigns rather than setting true, so a call while disabled or removed also clears a
        // window that was showing.
        infoWindowShown = infoWindowEnable && !removed;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        removed = true;
        // Hides the window too, so isInfoWindowShown cannot stay true for a marker that is no
        // longer on the map.
        infoWindowShown = false;
    }

    public boolean isRemoved() {
        return removed;
    }
}
