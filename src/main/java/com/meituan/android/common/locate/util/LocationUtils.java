package com.meituan.android.common.locate.util;

/**
 * The location SDK's app settings (the channel and the device uuid its requests carry, set at
 * start-up) and its byte helpers.
 */
public class LocationUtils {

    private static volatile String channel = "";
    private static volatile String uuid = "";

    public static void setChannel(String c) {
        channel = c == null ? "" : c;
    }

    public static String getChannel() {
        return channel;
    }

    public static void setUuid(String u) {
        uuid = u == null ? "" : u;
    }

    public static String getUuid() {
        return uuid;
    }

    /** Puts the app settings the SDK's requests carry (device uuid, channel) on a request as headers; the builder back. */
    public static okhttp3.Request.Builder addUserInfoInRequestBuilder(okhttp3.Request.Builder builder) {
        if (uuid.length() > 0) {
            builder.header("uuid", uuid);
        }
        if (channel.length() > 0) {
            builder.header("channel", channel);
        }
        return builder;
    }

    /** Whether the app is a debuggable build. */
    public static boolean isBuildConfigDebug(android.content.Context context) {
        return com.dianping.util.AppUtils.isDebugApk(context);
    }

    /** Whether the app holds every one of the permissions. */
    public static boolean checkPermissions(android.content.Context context, String[] permissions) {
        for (String permission : permissions) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(context, permission)
                    != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** The time between two points taken at the given times (ms), in ms. */
    public static long millisecondsBetweenPoints(long time, long otherTime) {
        return Math.abs(time - otherTime);
    }

    /** The int held big-endian in the first four bytes. */
    public static int getIntFrom4Ba(byte[] b) {
        return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
    }
}
