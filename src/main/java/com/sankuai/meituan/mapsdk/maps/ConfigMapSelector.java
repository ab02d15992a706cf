/*
 * Picks the map type from the locally saved map config. The JSON string in MapPreference is parsed
 * into a Config, and the config's adapter maps the device uuid to a type. When there is no such
 * mapping, the default from MapsInitializer is used. The base class calls resolveMapType when the
 * inner map view is requested, and the chosen type then decides which adapter instance is created.
 */
package com.sankuai.meituan.mapsdk.maps;

import com.google.gson.Gson;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.mapsdk.mapcore.config.Config;
import com.sankuai.meituan.mapsdk.mapcore.preference.MapPreference;
import com.sankuai.meituan.mapsdk.mapcore.utils.ConfigUtils;

/**
 * 内部使用，根据本地保存的配置确定当前映射的 '地图类型'
 */
class ConfigMapSelector extends MapAdapterHolder {

    static {
        PaladinResources.register("cc72ed5bd7807d978f1f4e5e9652c3f8");
    }

    /**
     * create ConfigMapSelector
     *
     * @param loadFlag 创建适配层实例时传入的参数
     */
    ConfigMapSelector(boolean loadFlag) {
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
            // Gson is tried first; if it throws, the same string is handed to
            // ConfigUtils.parseConfig instead.
            configObj = new Gson().fromJson(config, Config.class);
        } catch (Exception e) {
            configObj = ConfigUtils.parseConfig(config);
        }

        // An empty Config spares later steps a null check on configObj, though its adapter may
        // still be null.
        if (configObj == null) {
            configObj = new Config();
        }

        com.sankuai.meituan.mapsdk.mapcore.config.Adapter adapter = configObj.getAdapter();
        String uuid = mapPreference.getUuid();

        // Integer.MIN_VALUE means "no mapping", both for a missing adapter and for the adapter's
        // own answer, and leads to the MapsInitializer default below.
        int realMapType = adapter == null ? Integer.MIN_VALUE : adapter.getRealMapType(uuid);

        this.mapType = realMapType == Integer.MIN_VALUE ? MapsInitializer.getMapType() : realMapType;

        this.initAdapter();
    }
}
