package com.sankuai.meituan.mapsdk.maps.model;

import android.graphics.Color;

import com.meituan.android.paladin.PaladinResources;

import java.util.List;

/**
 * 定义热力图对象的选项
 */
public final class HeatOverlayOptions {
    /**
     * Defaults hold until a setter runs. Setters do no validation, so a zero or negative radius,
     * null lists or null arrays are stored as given.
     */
    private int radius = 18;
    private List<LatLng> data;
    private List<WeightedLatLng> weightedData;
    /**
     * colors and startPoints pair by index. By default the gradient is green at 0.2 and red at
     * 1.0, so both arrays should have the same length, with startPoints ascending.
     */
    private int[] colors = {Color.rgb(102, 225, 0), Color.rgb(255, 0, 0)};
    private float[] startPoints = {0.2f, 1.0f};

    static {
        PaladinResources.register("6f918cb12a25d5c95682ee331c74eefd");
    }

    /**
     * 获取点的半径。默认值：18。
     *
     * @return 点的半径（单位：像素）
     */
    public int getRadius() {
        return radius;
    }

    /**
     * 返回地址点以及对应整数强度值的列表。
     * 强度值为正整数，值越大点在可视化中越明显。
     *
     * @return 地址点以及对应整数强度值的列表
     */
    public List<WeightedLatLng> getWeightedData() {
        return weightedData;
    }

    /**
     * 设置地址点以及对应整数强度值的列表。
     * 强度值为正整数，值越大点在可视化中越明显。
     *
     * @param weightedData 加权点列表
     */
    public void setWeightedData(List<WeightedLatLng> weightedData) {
        // Lists and arrays are kept by reference, not copied, so changing them after passing them
        // in changes these options.
        this.weightedData = weightedData;
    }

    /**
     * 设置点的半径。默认值：18。
     *
     * @param radius 点的半径（单位：像素）
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    /**
     * 获取热力图颜色数组
     *
     * @return 热力图颜色数组
     */
    public int[] getColors() {
        return colors;
    }

    /**
     * 设置热力渐变色
     *
     * @param colors 图所包含的渐变色数组
     */
    public void setColors(int[] colors) {
        this.colors = colors;
    }

    /**
     * 获取热力图颜色的起始渐变色
     *
     * @return 热力图颜色的起始渐变色
     */
    public float[] getStartPoints() {
        return startPoints;
    }

    /**
     * 设置热力图颜色的起始渐变色。
     *
     * @param startPoints 每一个startPoints数组中的点对应于每一个颜色的起始渐变点, 点的范围是(1/颜色数组的长度, 1], 0<x<=1。startPoints数组按x升序排序, 并且
     *                    [0.2, 1.0]也是startPoints数组的默认值。
     */
    public void setStartPoints(float[] startPoints) {
        this.startPoints = startPoints;
    }

    /**
     * 获取地址点LatLng的列表
     *
     * @return 地址点LatLng的列表
     */
    public List<LatLng> getData() {
        return data;
    }

    /**
     * 设置地址点LatLng的列表
     *
     * @param data 地址点LatLng的列表
     */
    public void setData(List<LatLng> data) {
        this.data = data;
    }
}
