/*
 * Mutable holder of circle drawing attributes; every setter stores its value and returns this so
 * calls chain, getters read values back unchanged, and nothing is validated, so range rules belong
 * to whoever draws the circle.
 */
package com.meituan.qcs.android.map.model;

import android.support.annotation.NonNull;

/**
 * A store class for all attributes of a circle.
 */
public class CircleOptions2 {
    //圆形的画笔的颜色，默认灰色
    private int strokeColor = 0xFF888888;
    //圆形的内部填充颜色，默认绿色
    private int fillColor = 0xFF00FF00;
    //画笔的线宽，默认为10.0px
    private float strokeWidth = 10.0f;
    //是否可见
    private boolean visible = true;
    //圆心,
    private LatLng center = null;
    //半径
    private double radius = 0;
    //图层顺序
    private int zIndex = 0;

    static {
        com.meituan.android.paladin.b.a("17c1f0b1d3e1b634a25927baa7837282");
    }

    public CircleOptions2 setCenter(@NonNull LatLng center) {
        this.center = center;
        return this;
    }


    /**
     * Radius is stored as given, including zero or negative values; its default is 0.
     */
    public CircleOptions2 setRadius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions2 setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    /**
     * Colors are packed ARGB ints as used by android.graphics.Color; both defaults have alpha
     * 0xFF, so they are fully opaque.
     */
    public CircleOptions2 setStrokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public CircleOptions2 setFillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public CircleOptions2 setZIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public CircleOptions2 setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }


    public LatLng getCenter() {
        return center;
    }


    public double getRadius() {
        return radius;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }


    public int getStrokeColor() {
        return strokeColor;
    }


    public int getFillColor() {
        return fillColor;
    }

    public int getZIndex() {
        return this.zIndex;
    }


    public boolean isVisible() {
        return visible;
    }

    /**
     * Concatenates every field for logging, with the center printed through LatLng.toString.
     */
    @Override
    public String toString() {
        return "CircleOptions[center:" + this.center + "radius:" + this.radius + ",strokeColor:" + this.strokeColor
                + ",fillColor:" + this.fillColor + ",strokeWidth:" + this.strokeWidth + ",isVisible:"
                + this.visible + "zIndex:" + this.zIndex + "]";
    }

}
