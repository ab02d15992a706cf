/*
 * Adjusts the map type given at construction using the command in the saved map config. The config
 * string from MapPreference is parsed, the command's intent picks a strategy, and initAdapter then
 * builds the adapter for the resulting type. The base class's getInnerMapView triggers this.
 */
package com.sankuai.meituan.mapsdk.maps;

import com.google.gson.Gson;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.mapsdk.mapcore.config.Adapter;
import com.sankuai.meituan.mapsdk.mapcore.config.Command;
import com.sankuai.meituan.mapsdk.mapcore.config.Config;
import com.sankuai.meituan.mapsdk.mapcore.preference.MapPreference;
import com.sankuai.meituan.mapsdk.mapcore.utils.ConfigUtils;
import com.sankuai.meituan.mapsdk.mapcore.utils.MapLog;

/**
 * 内部使用，根据本地保存的适配配置确定当前映射的 '地图类型'
 */
class SpAdapterMapSelector extends MapAdapterHolder {

    static {
        PaladinResources.register("61610c6890871654b336d2b7277b4b5c");
    }

    /**
     * create SpAdapterMapSelector
     *
     * @param mapType  地图类型：0高德地图 1腾讯地图 2百度地图
     * @param loadFlag 创建适配层实例时传入的参数
     */
    SpAdapterMapSelector(int mapType, boolean loadFlag) {
        this.mapType = mapType;
        this.loadFlag = loadFlag;
    }

    @Override
    protected void resolveMapType() {
        /**
         * 读取本地保存的配置 和 具体适配配置
         */
        MapPreference mapPreference = MapPreference.getInstance(context);
        String config = mapPreference.getMapConfig();
        Config configObj = null;
        try {
            configObj = new Gson().fromJson(config, Config.class);
        } catch (Exception e) {
            configObj = ConfigUtils.parseConfig(config);
        }

        if (configObj == null) {
            configObj = new Config();
        }

        Adapter adapter = configObj.getAdapter();
        Command command = adapter == null ? null : adapter.getCommand();
        // A missing adapter or command gives intent -1, which falls through to the warning branch
        // and keeps the constructor's type.
        int intent = command == null ? -1 : command.getIntent();

        // adapter is used here without a null check, because a null adapter would have produced
        // intent -1.
        if (intent == 1) {
            /**
             *策略1, 只根据uuid映射地图类型
             */
            int realMapType = adapter.getRealMapType(mapPreference.getUuid());

            // Integer.MIN_VALUE means this uuid has no mapping, so the type passed to the
            // constructor is kept.
            if (realMapType != Integer.MIN_VALUE) {
                //非法值不赋值，为了安全，不进行任何的异常抛出
                this.mapType = realMapType;
            }
        } else if (intent == 11) {

            // Intent 11 changes only type 0, into 2; a type of 1, for example, stays 1.
            if (this.mapType == 0) {
                /**
                 * 策略2, 高德地图切换为百度地图
                 */
                this.mapType = 2;
            }

        } else {
            // Unknown intents are only logged, and the type passed in is used unchanged.
            MapLog.logWarn("intent = " + intent + " , Sp Adapter can't finger out real intent that decide current mapType is " + this.mapType);
        }

        this.initAdapter();
    }
}
