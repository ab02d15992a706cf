/*
 * A fallback push environment that reports itself as unsupported and returns an empty string or 0
 * for every setting.
 */
package com.dianping.base.push.pushservice;

import com.meituan.android.paladin.PaladinResources;

/**
 * 弥补不支持的情况下，返回的默认参数配置
 */

public class DefaultPushConfig extends PushEnvironment {
    static {
        PaladinResources.record("ea104c0f9e4d75028ce085d0635e52d0");
    }

    @Override
    public boolean isEnvironmentSupported() {
        // false marks the environment as unsupported; the other getters return "" and 0, and 0 is
        // not a valid resource id.
        return false;
    }

    @Override
    public String getAppId() {
        return "";
    }

    @Override
    public String getAppSecret() {
        return "";
    }

    @Override
    public String getNotificationTitle() {
        return "";
    }

    @Override
    public String getNotificationUrl() {
        return "";
    }

    @Override
    public int getNotificationIcon() {
        return 0;
    }

    @Override
    public int getNotificationSmallIcon() {
        return 0;
    }

    @Override
    public int getNotificationWhiteIcon() {
        return 0;
    }

    @Override
    public int getNotificationIconBgColor() {
        return 0;
    }
}
