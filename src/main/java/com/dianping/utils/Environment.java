package com.dianping.utils;

import com.dianping.app.DeviceInfo;

/**
 * The app's run environment: the debug switch (set by the Application from its debuggable flag, and
 * by the debug screens), and the app and device identifiers read through DeviceInfo.
 */
public class Environment {

    private static boolean debug;

    public static boolean isDebug() {
        return debug;
    }

    public static void debugable(boolean debugable) {
        debug = debugable;
    }

    public static String versionName() {
        return DeviceInfo.getVersionName();
    }

    public static int versionCode() {
        return DeviceInfo.getVersionCode();
    }

    /** The version with its build suffix cut off: "8.2.1.120" gives "120"; a plain "8.2.1" gives "". */
    public static String buildNumber() {
        String version = versionName();
        if (version == null) {
            return "";
        }
        String[] parts = version.split("\\.");
        return parts.length > 3 ? parts[3] : "";
    }

    /** The install channel. */
    public static String source() {
        return DeviceInfo.getChannel();
    }

    public static String uuid() {
        return DeviceInfo.getUuid();
    }

    public static String deviceId() {
        return DeviceInfo.getUuid();
    }

    public static String imei() {
        return DeviceInfo.getImei();
    }

    public static String sessionId() {
        return DeviceInfo.getSessionId();
    }

    public static String mapiUserAgent() {
        return DeviceInfo.getUserAgent();
    }
}
