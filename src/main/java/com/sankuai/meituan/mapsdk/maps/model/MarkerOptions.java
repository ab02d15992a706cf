/*
 * Builds a marker's settings: each setter stores one value and returns this so calls chain, and
 * Marker's constructor reads them back through the getters. Values start as anchor (0.5, 1),
 * visible, info window enabled, z-index 0, not draggable, and null position, icon, title and
 * snippet.
 */
package com.sankuai.meituan.mapsdk.maps.model;

/**
 * How a marker is made: where, with which icon and anchor, and how it behaves.
 */
public final class MarkerOptions {
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private String snippet;
    /**
     * Defaults (0.5, 1) hold until anchor is called, which always replaces both values together.
     */
    private float anchorU = 0.5f;
    private float anchorV = 1f;
    private boolean draggable;
    private boolean visible = true;
    private boolean infoWindowEnable = true;
    /**
     * Starts at 0, so markers built without zIndex all share the same stacking value.
     */
    private float zIndex;
    private int infoWindowOffsetY;

    /**
     * No setter checks its argument; a null stays stored and its getter returns null.
     */
    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public MarkerOptions infoWindowEnable(boolean enable) {
        this.infoWindowEnable = enable;
        return this;
    }

    /**
     * Stored as an int with no range check; negative values are kept as given.
     */
    public MarkerOptions infoWindowOffsetY(int offsetY) {
        this.infoWindowOffsetY = offsetY;
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isInfoWindowEnable() {
        return infoWindowEnable;
    }

    public float getZIndex() {
        return zIndex;
    }
}
