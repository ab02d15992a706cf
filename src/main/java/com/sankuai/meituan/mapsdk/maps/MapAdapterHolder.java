/*
 * Forwards the map adapter interface to a concrete adapter chosen at run time. Each
 * getInnerMapView call stores the context and lets the subclass resolve mapType. The subclass then
 * calls initAdapter, which creates the matching adapter by reflection with loadFlag as its one
 * boolean constructor argument, and the view request is passed on to it. getMapView, getMap and
 * getMapType read the adapter directly, so a getInnerMapView call must come first; until then
 * adapter is null.
 */
package com.sankuai.meituan.mapsdk.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.sankuai.meituan.mapsdk.maps.interfaces.IMapAdapter;
import com.sankuai.meituan.mapsdk.maps.interfaces.IMapView;

/**
 * 内部使用，映射 '地图适配层' 实例
 */
abstract class MapAdapterHolder implements IMapAdapter {

    /**
     * boolean 参数类型
     */
    private static final Class[] BOOLEAN_PARAM_TYPES = new Class[]{boolean.class};

    /**
     * 地图类型：0高德地图 1腾讯地图 2百度地图
     */
    protected int mapType;

    /**
     * 持有所代理的地图适配层对象
     */
    protected IMapAdapter adapter;

    /**
     * 创建适配层实例时传入的参数
     */
    protected boolean loadFlag = false;

    /**
     * SDK Context
     */
    protected Context context;

    @Override
    public View getInnerMapView(Context context) {
        this.context = context;
        // The context must be stored before resolveMapType, because subclasses read MapPreference
        // through it.
        this.resolveMapType();
        return adapter.getInnerMapView(context);
    }

    @Override
    public View getInnerMapView(Context context, AttributeSet attr, int defStyle) {
        this.context = context;
        this.resolveMapType();
        return adapter.getInnerMapView(context, attr, defStyle);
    }

    @Override
    public IMapView getMapView() {
        return adapter.getMapView();
    }

    @Override
    public MTMap getMap() {
        return adapter.getMap();
    }

    @Override
    public int getMapType() {
        // Reports the type from the created adapter, not from the mapType field.
        return adapter.getMapType();
    }

    /**
     * 解析地图类型
     */
    protected abstract void resolveMapType();

    /**
     * 初始化适配层实例
     */
    protected void initAdapter() {
        // Only 0, 1 and 2 are accepted; any other value, for example Integer.MIN_VALUE left by a
        // selector, ends in IllegalStateException.
        if (this.mapType == 1) {
            adapter = (IMapAdapter) com.sankuai.meituan.mapsdk.mapcore.utils.ReflectUtils.createInstance("com.sankuai.meituan.mapsdk.tencentadapter.TencentMapAdapter", BOOLEAN_PARAM_TYPES, loadFlag);

        } else if (this.mapType == 2) {
            adapter = (IMapAdapter) com.sankuai.meituan.mapsdk.mapcore.utils.ReflectUtils.createInstance("com.sankuai.meituan.mapsdk.baiduadapter.BaiduMapAdapter", BOOLEAN_PARAM_TYPES, loadFlag);

        } else if (this.mapType == 0) {
            adapter = (IMapAdapter) com.sankuai.meituan.mapsdk.mapcore.utils.ReflectUtils.createInstance("com.sankuai.meituan.mapsdk.gaodeadapter.GaodeMapAdapter", BOOLEAN_PARAM_TYPES, loadFlag);

        } else {
            throw new IllegalStateException("地图类型错误，请检查config地图类型，或地图SDK是否正确初始化。 mapType=" + mapType);
        }

        // A null instance from ReflectUtils is turned into an exception here rather than failing
        // later on the first forwarded call.
        if (adapter == null) {
            throw new IllegalArgumentException("please check target module exist");
        }
    }
}
