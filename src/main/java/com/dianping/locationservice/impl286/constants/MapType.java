/*
 * Integer codes for the map coordinate types. Each constant has a distinct value from 0 to 4, so
 * callers can compare or switch on them directly.
 */
package com.dianping.locationservice.impl286.constants;

import com.meituan.android.paladin.b;

/**
 * 地图类型
 * 
 */
public class MapType {
    static {
        b.a("62be16532846e4dd571b93b75672c057");
    }

    /**
     * 地图类型-GPS
     */
    public static final int MAP_TYPE_GPS = 0;
    /**
     * 地图类型-GOOGLE
     */
    public static final int MAP_TYPE_GOOGLE = 1;
    /**
     * 地图类型-MapBar
     */
    public static final int MAP_TYPE_MAPBAR = 2;
    /**
     * 地图类型-BAIDU
     */
    public static final int MAP_TYPE_BAIDU = 3;
    /**
     * 地图类型-高德
     */
    public static final int MAP_TYPE_AMAP = 4;
}
