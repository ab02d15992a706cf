/*
 * Holds the tag names that MCMonitor and MCMetricsData put on metric reports, for platform, app,
 * mini app, bundle and base version.
 */
package com.meituan.doraemon.monitor;

import com.meituan.android.paladin.b;

/**
 * 指标Tag列表
 */
public class MCMonitorTag {
    public static final String PLATFORM = "platform";
    public static final String APP_ID = "appID";
    /**
     * setMiniAppKey writes this tag and BUNDLE_NAME together.
     */
    public static final String MINI_APP_KEY = "miniAppKey";
    public static final String BUNDLE_NAME = "bundle_name";
    public static final String BUNDLE_VERSION = "bundle_version";
    public static final String APP_VERSION = "app_version";
    public static final String BASE_VERSION = "baseVersion";

    static {
        b.a("8e6016efc0dbc2075af3daa671765079");
    }
}
