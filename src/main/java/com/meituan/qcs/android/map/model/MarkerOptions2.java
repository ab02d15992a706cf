/*
 * Chainable marker settings such as position, icon, anchor, z-order, rotation, visibility and
 * selection; setters store values and return this, and getters read them back, except getIcon,
 * which substitutes IconFactory's default icon when setIcon was never called.
 */
package com.meituan.qcs.android.map.model;

import android.support.annotation.NonNull;

import com.meituan.qcs.android.map.factory.IconFactory;
import com.meituan.qcs.android.map.interfaces.IconProvider;

/**
 * MarkerOptions contains all parameters relative with Marker,
 * such as Position/Icon/Rotation...
 */
public final class MarkerOptions2 {
    private boolean draggable = false;
    private boolean visible = true;

    // default anchor is the bottom center, pin style.
    private float anchorU = 0.5f;
    private float anchorV = 1.0f;

    private String title;
    private String snippet;

    /**
     * A float z-order, unlike the int z-index in CircleOptions2.
     */
    private float zIndex = 0;

    private IconProvider icon;

    /**
     * Null until setPosition is called; no default is supplied.
     */
    private LatLng position;

    // enable info window for a marker by default
    private boolean infoWindowEnabled = true;

    /**
     * Rotation in degrees as passed to setRotation, defaulting to 0.
     */
    private float rotation;

    private boolean fastLoad = false;

    private boolean selected = false;

    /**
     * Records whether setIcon ran, so getIcon can tell an explicit icon apart from none.
     */
    private boolean iconSet = false;

    static {
        com.meituan.android.paladin.b.a("9e6694fb7ce287a3c2baee257a335b05");
    }

    public MarkerOptions2 setPosition(@NonNull LatLng latlng) {
        this.position = latlng;
        return this;
    }

    public MarkerOptions2 setIcon(@NonNull IconProvider iconProvider) {
        icon = iconProvider;
        iconSet = true;
        return this;
    }

    public MarkerOptions2 setAnchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public MarkerOptions2 setDraggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions2 setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public MarkerOptions2 setZIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions2 setInfoWindowEnabled(boolean enabled) {
        this.infoWindowEnabled = enabled;
        return this;
    }

    /**
     * Stored as given, with no clamping or normalizing, so 370 stays 370.
     */
    public MarkerOptions2 setRotation(float degree) {
        this.rotation = degree;
        return this;
    }

    public LatLng getPosition() {
        return this.position;
    }

    public String getTitle() {
        return this.title;
    }

    public String getSnippet() {
        return this.snippet;
    }

    public IconProvider getIcon() {
        // Until setIcon is called, each call fetches IconFactory.defaultIcon() again and writes it
        // into the field; after setIcon the stored provider is returned untouched.
        if (!iconSet) {
            icon = IconFactory.defaultIcon();
        }
        return icon;
    }

    public float getAnchorU() {
        return this.anchorU;
    }

    public float getAnchorV() {
        return this.anchorV;
    }

    public boolean isDraggable() {
        return this.draggable;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public float getZIndex() {
        return this.zIndex;
    }

    public boolean isInfoWindowEnabled() {
        return infoWindowEnabled;
    }

    public float getRotation() {
        return rotation;
    }

    public MarkerOptions2 setFastLoad(boolean fastLoad) {
        this.fastLoad = fastLoad;
        return this;
    }

    public MarkerOptions2 setSelected(boolean selected){
        this.selected = selected;
        return this;
    }

    public boolean isSelected(){
        return selected;
    }

    /**
     * Prints the icon field directly, so it shows null when neither setIcon nor getIcon has filled
     * it.
     */
    @Override
    public String toString() {
        return "MarkerOptions[" + "BitmapDescriptor:" + this.icon + ",IsDraggable:" + this.draggable + ",IsVisible:"
                + this.visible + ",AnchorU:" + this.anchorU + ",AnchorV:" + this.anchorV + ",Title:" + this.title
                + ",Snippet:" + this.snippet + ",LatLng:" + this.position + ",ZIndex:" + this.zIndex
                + ",InfoWindowEnable:" + this.infoWindowEnabled + ",Rotation:" + this.rotation
                + ",FastLoad:" + this.fastLoad+"isSelect:"+selected+ "]";
    }
}
