/*
 * Holds the tag keys shared by metric records. MCMonitor sets the app-level keys on each new
 * monitor client, and MCMetricsData sets the bundle keys on each record.
 */
package com.meituan.doraemon.api.monitor;

import com.meituan.android.paladin.b;

/**
 * 埋点中公共tag key
 */

public class MCMonitorTag {

    /**
     * 小程序appId
     */
    public static final String MINI_APP_KEY = "miniAppKey";

    /**
     * appId
     */
    public static final String APP_ID = "appID";

    /**
     * App版本
     */
    public static final String APP_VERSION = "app_version";

    /**
     * 是否调试模式
     */
    public static final String TAG_DEBUG = "tag_debug";

    /**
     * 平台标识：ANDROID、IOS
     */
    public static final String PLATFORM = "platform";

    /**
     * mcbase 版本
     */
    public static final String BASE_VERSION = "baseVersion";

    /**
     * 包名 rn_mc_{bundleName}
     */
    public static final String BUNDLE_NAME = "bundle_name";

    /**
     * bundle版本号
     */
    public static final String BUNDLE_VERSION = "bundle_version";

    static {
        b.a("4b15efa86e92b1dadba675f72477f6b9");
    }
}
