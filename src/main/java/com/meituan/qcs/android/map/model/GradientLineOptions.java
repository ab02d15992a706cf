/*
 * Chainable settings for a gradient line: path points, tappable segment data, width, opacity,
 * colors and the fractions where colors change; width and opacity are clamped when set, while
 * lists and arrays are stored as given.
 */
package com.meituan.qcs.android.map.model;

import android.graphics.Color;

import java.util.List;

/**
 * 绘制渐变线配置
 */
public class GradientLineOptions {
    private List<CircleData> segments;//可点击的圆的数据
    private List<LatLng> latLngs;
    private int width = 20;//直线宽度
    private float opacity = 0.7f;//透明度[0.0,1.0]
    private int[] colors = {Color.rgb(0x66, 0xe1, 0x00), Color.rgb(0xff, 0x00, 0x00)};//渐变线颜色
    /**
     * The defaults have two fractions for two colors; setColors and setGradientFractions do not
     * check that the lengths still match.
     */
    private float[] gradientFractions = {0.2f, 1.0f};//渐变分段

    static {
        com.meituan.android.paladin.b.a("8ce46505cb6a5f2eca6920fc49ab03c0");
    }

    /**
     * 设置渐变线可点击的数据，如果末尾位置需要可点
     * 则需要将该数据加到集合中
     */
    public GradientLineOptions setSegments(List<CircleData> segments) {
        // The list reference itself is stored, so later changes made by the caller show through
        // getSegments.
        this.segments = segments;
        return this;
    }

    public List<CircleData> getSegments() {
        return this.segments;
    }

    public GradientLineOptions setLatLngs(List<LatLng> latLngs) {
        this.latLngs = latLngs;
        return this;
    }

    public List<LatLng> getLatLngs() {
        return this.latLngs;
    }

    /**
     * 线宽限制在[10,50]
     */
    public GradientLineOptions setWidth(int width) {
        // Example: 5 becomes 10, 80 becomes 50, and 30 is kept.
        if (width < 10) {
            width = 10;
        } else if (width > 50) {
            width = 50;
        }
        this.width = width;
        return this;
    }

    public int getWidth() {
        return this.width;
    }

    /**
     * 设置渐变线的颜色范围
     */
    public GradientLineOptions setColors(int[] colors) {
        this.colors = colors;
        return this;
    }

    public int[] getColors() {
        return this.colors;
    }

    /**
     * 设置渐变线的颜色渐变阈值
     */
    public GradientLineOptions setGradientFractions(float[] gradientFractions) {
        this.gradientFractions = gradientFractions;
        return this;
    }

    public float[] getGradientFractions() {
        return this.gradientFractions;
    }

    /**
     * 透明度限制在[0.0,1.0]
     */
    public GradientLineOptions setOpacity(float opacity) {
        // Example: -0.3 becomes 0 and 1.5 becomes 1.0; NaN fails both comparisons and is stored as
        // is.
        if (opacity < 0) {
            opacity = 0;
        } else if (opacity > 1f) {
            opacity = 1.0f;
        }
        this.opacity = opacity;
        return this;
    }


}
