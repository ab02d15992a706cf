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

    /** Whether the fix is a real position: both coordinates in range and not the 0,0 of no fix. */
    public static boolean isValidLatLon(android.location.Location location) {
        double lat = location.getLatitude();
        double lon = location.getLongitude();
        return lat >= -90 && lat <= 90 && lon >= -180 && lon <= 180 && !(lat == 0 && lon == 0);
    }

    /**
     * A WGS-84 {latitude, longitude} in the GCJ-02 ("mars") system China's maps use; a point
     * outside China stays as it is.
     */
    public static double[] gps2Mars(double[] wgs) {
        double lat = wgs[0];
        double lon = wgs[1];
        if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[]{lat, lon};
        }
        final double a = 6378245.0;
        final double ee = 0.00669342162296594323;
        double dLat = marsLat(lon - 105.0, lat - 35.0);
        double dLon = marsLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lat + dLat, lon + dLon};
    }

    private static double marsLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double marsLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }

    /** Whether the device's active network is Wi-Fi and connected. */
    @SuppressWarnings("MissingPermission")
    public static boolean isWifiConnected(android.content.Context context) {
        try {
            android.net.ConnectivityManager manager = (android.net.ConnectivityManager)
                    context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            return info != null && info.isConnected() && info.getType() == android.net.ConnectivityManager.TYPE_WIFI;
        } catch (Throwable e) {
            return false;
        }
    }
}
