/*
 * Implements a PushEnvironment in which every override returns a fixed default: not debug, empty
 * strings for device id, MAC, notification title and URL, and 0 for all four notification icon and
 * colour values. Nothing is read from the device or from configuration.
 */
package com.dianping.base.push.pushservice;

import com.meituan.android.paladin.b;

public class DefaultPushEnvironment extends PushEnvironment {
    static {
        b.a("ea104c0f9e4d75028ce085d0635e52d0");
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public String getDeviceId() {
        return "";
    }

    @Override
    public String getMac() {
        return "";
    }

    @Override
    public int getNotificationIcon() {
        return 0;
    }

    @Override
    public int getNotificationIconBgColor() {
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
    public String getNotificationTitle() {
        return "";
    }

    @Override
    public String getNotificationUrl() {
        return "";
    }
}
