package com.meituan.android.mrn.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network helpers of MRN.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * Downloads url into file on the calling thread; the file is written only when the server
     * answers 2xx, and a partial file is deleted on failure.
     */
    public static void downloadFileSync(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("download " + url + " failed: HTTP " + code);
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                file.delete();
                throw e;
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * As downloadFileSync(url, file), into the file's folder (made when missing); an existing file
     * is replaced when overwrite is set, and fails the download otherwise.
     */
    public static void downloadFileSync(String url, File file, boolean overwrite) throws IOException {
        if (file.exists() && !overwrite) {
            throw new IOException(file + " exists");
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        downloadFileSync(url, file);
    }

    /** The kind of network the device is on. */
    public enum NetworkType {
        NETWORK_NO, NETWORK_WIFI, NETWORK_2G, NETWORK_3G, NETWORK_4G, NETWORK_UNKNOWN
    }

    public static NetworkType getNetworkType(Context context) {
        switch (com.sankuai.common.utils.NetworkUtils.getNetworkType(context)) {
            case -1:
                return NetworkType.NETWORK_NO;
            case 0:
                return NetworkType.NETWORK_WIFI;
            case 1:
            case 2:
                return NetworkType.NETWORK_2G;
            case 3:
                return NetworkType.NETWORK_3G;
            case 4:
                return NetworkType.NETWORK_4G;
            default:
                return NetworkType.NETWORK_UNKNOWN;
        }
    }

    /**
     * The device's first non-loopback address: an IPv4 one when useIPv4 is set, else an IPv6 one
     * (without its zone); empty when there is none.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (java.net.NetworkInterface ni : java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (java.net.InetAddress address : java.util.Collections.list(ni.getInetAddresses())) {
                    if (address.isLoopbackAddress() || (address instanceof java.net.Inet4Address) != useIPv4) {
                        continue;
                    }
                    String host = address.getHostAddress();
                    int zone = host.indexOf('%');
                    return zone < 0 ? host : host.substring(0, zone);
                }
            }
        } catch (Exception e) {
            // no address to tell
        }
        return "";
    }

    /** The name of the mobile network operator; empty without one. */
    public static String getNetworkOperatorName(Context context) {
        android.telephony.TelephonyManager tm = context == null ? null
                : (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getNetworkOperatorName() == null ? "" : tm.getNetworkOperatorName();
    }

    /** The SSID of the Wi-Fi network the device is on; empty when it is on none or may not tell. */
    public static String getWifiApSSID(Context context) {
        try {
            android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            android.net.wifi.WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            return info == null || info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
        } catch (SecurityException e) {
            return "";
        }
    }
}
