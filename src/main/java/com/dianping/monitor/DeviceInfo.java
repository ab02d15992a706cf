package com.dianping.monitor;

import android.content.Context;
import android.os.Build;

/**
 * The app and device values the monitor reports carry, and the encoding of their bodies.
 */
public class DeviceInfo {

    /** The body gzip-compressed. */
    public static byte[] compress(byte[] source) throws Exception {
        return UtilTools.compress(source);
    }

    /** The encoded form of a report body: gzip-compressed. */
    public static byte[] encodePayload(byte[] source) throws Exception {
        return UtilTools.compress(source);
    }

    /** The app's version code. */
    public static int getAppCode(Context context) {
        UtilTools.getVersionName(context);
        return UtilTools.getVersionCode(context);
    }

    public static int getAppVersion(Context context) {
        return UtilTools.getVersionCode(context);
    }

    /** The app's version name, once the version was read with a context; "" before. */
    public static String getAppVersionName() {
        return UtilTools.versionName == null ? "" : UtilTools.versionName;
    }

    public static String getOsName() {
        return "Android";
    }

    public static String getModel() {
        return UtilTools.getPhoneModel();
    }

    public static String getSystemVersion() {
        return UtilTools.getSystemVersion();
    }
}
