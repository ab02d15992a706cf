/*
 * Supplies host-app values; FmpReporter.setConfig reads its context, app id and city name, and
 * reporting uses getUuid.
 */
package com.meituan.android.fmp;

import android.content.Context;

/**
 * 宿主应用提供的FMP监测配置信息
 */
public interface FmpEnvironment {
    /**
     * 返回当前的上下文
     */
    Context getContext();

    /**
     * 获取上报使用的AppId
     */
    int getAppId();

    String getChannel();

    String getUuid();

    /**
     * 获取定位城市的名称
     */
    String getCityName();

    boolean isDebugMode();
}
