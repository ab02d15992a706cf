package com.sankuai.meituan.mapsdk.maps.model;

import android.support.annotation.NonNull;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.mapsdk.maps.interfaces.PolygonDelegate;

import java.util.List;

/**
 * 表示纬度和经度上的多面形叠加
 */
public final class Polygon {
    /**
     * Every query and change goes through this delegate. Polygon keeps no state of its own, so
     * getters reflect whatever the delegate currently reports.
     */
    private PolygonDelegate delegate;

    static {
        PaladinResources.register("3af2441cd2642eb25741aaf158a88003");
    }

    /**
     * Stored unchecked, so a null delegate makes every later call throw NullPointerException.
     */
    public Polygon(PolygonDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * 从地图上删除此多边形
     */
    public void remove() {
        // Unlike HeatOverlay, nothing here catches or wraps exceptions. Whatever the delegate
        // throws reaches the caller unchanged.
        delegate.remove();
    }

    /**
     * 返回此多边形图层的ID。
     *
     * @return 多边形的id
     */
    public String getId() {
        return delegate.getId();
    }

    /**
     * 返回此多边形的端点列表
     *
     * @return 多边形的端点列表
     */
    public List<LatLng> getPoints() {
        return delegate.getPoints();
    }

    /**
     * 设置此多边形的端点列表。 参数必须不为空
     *
     * @param points 多边形的端点列表
     */
    public void setPoints(@NonNull List<LatLng> points) {
        // points must not be null. The list goes straight to the delegate and is not copied here.
        delegate.setPoints(points);
    }

    /**
     * 返回此多边形边线的宽度(以像素为单位)
     *
     * @return 多边形边线的宽度
     */
    public float getStrokeWidth() {
        return delegate.getStrokeWidth();
    }

    /**
     * 设置此多边形边线的宽度(以像素为单位)
     *
     * @param strokeWidth 此多边形边线的宽度
     */
    public void setStrokeWidth(float strokeWidth) {
        delegate.setStrokeWidth(strokeWidth);
    }

    /**
     * 返回此多边形边线的颜色
     *
     * @return 多边形边线的颜色
     */
    public int getStrokeColor() {
        return delegate.getStrokeColor();
    }

    /**
     * 设置此多边形边线的颜色
     *
     * @param strokeColor 此多边形边线的颜色
     */
    public void setStrokeColor(int strokeColor) {
        delegate.setStrokeColor(strokeColor);
    }

    /**
     * 返回此多边形图层的填充颜色
     *
     * @return 此多边形图层的填充颜色
     */
    public int getFillColor() {
        return delegate.getFillColor();
    }

    /**
     * 设置此多边形图层的填充颜色
     */
    public void setFillColor(int fillColor) {
        delegate.setFillColor(fillColor);
    }

    /**
     * 返回此多边形图层的 z-index。 具有较高 z-index 的多边形在地图上的较低 z-index 多边形上方绘制
     *
     * @return 多边形图层的 z-index
     */
    public float getZIndex() {
        return delegate.getZIndex();
    }

    /**
     * 设置此多边形图层的 z-index。 具有较高 z-index 的多边形在地图上的较低 z-index 多边形上方绘制
     *
     * @param zIndex 多边形图层的 z-index
     */
    public void setZIndex(float zIndex) {
        delegate.setZIndex(zIndex);
    }

    /**
     * 返回此多边形图层的可见性
     *
     * @return 如果此多边形图层可见，则为 true
     */
    public boolean isVisible() {
        return delegate.isVisible();
    }

    /**
     * 设置此多边形图层是否可见
     *
     * @param visible 如果此多边形图层应可见，则为true；如果不可见，则为false
     */
    public void setVisible(boolean visible) {
        delegate.setVisible(visible);
    }

    /**
     * 此多边形内的检查坐标
     *
     * @param point 要检查的坐标是否包含在多边形内
     * @return 如果此多边形包含传递的坐标，则为 true
     */
    public boolean contains(@NonNull LatLng point) {
        // No point list is kept on this side, so the answer comes solely from the delegate.
        return delegate.contains(point);
    }
}
