/*
 * Chainable settings for drawing a location marker: icon, anchor, fill and stroke colours, stroke
 * width, mode, rotation and an on/off flag. Each setter stores one value and returns this. getIcon
 * is the only getter that computes anything, falling back to a bundled asset.
 */
package com.meituan.qcs.android.map.model;

import android.graphics.Color;

import com.meituan.qcs.android.map.factory.IconFactory;
import com.meituan.qcs.android.map.interfaces.IconProvider;

public class LocationStyle {

    private IconProvider icon;
    private float anchorU = 0.5f;
    private float anchorV = 0.5f;
    /**
     * Color.argb takes alpha first, so the default fill has alpha 100 of 255 and is partly
     * see-through, while the stroke at 255 is opaque.
     */
    private int fillColor = Color.argb(100, 0, 0, 180);
    private int strokeColor = Color.argb(255, 0, 0, 220);
    private float strokeWidth = 1.0f;
    private int mode = 0;
    private long interval = 2000L;
    private float rotation;
    private boolean enabled = true;

    private long fastestInterval = 300L;
    private boolean iconSet = false;

    static {
        com.meituan.android.paladin.b.a("5f717f08de6d770bf81ea38ded2a96cb");
    }

    public LocationStyle() {
        super();
    }

    /**
     * Marks the icon as chosen, but passing null still leads getIcon to the default asset.
     */
    public LocationStyle setIcon(IconProvider icon) {
        this.icon = icon;
        this.iconSet = true;
        return this;
    }

    public LocationStyle setAnchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
        return this;
    }

    public LocationStyle setFillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public LocationStyle setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public LocationStyle setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public LocationStyle setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public LocationStyle setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public LocationStyle setRotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    public LocationStyle setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /**
     * If setIcon was never called, iconSet stays false, so each call builds a fresh provider from
     * the asset and stores it. After setIcon(null), the first call loads the asset, and later
     * calls reuse it because icon is no longer null.
     */
    public IconProvider getIcon() {
        if (!iconSet || icon == null) {
            icon = IconFactory.fromAsset("default_location.png");
        }
        return icon;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getMode() {
        return mode;
    }

    public float getRotation() {
        return rotation;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

}
