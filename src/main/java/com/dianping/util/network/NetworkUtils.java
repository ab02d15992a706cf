package com.dianping.util.network;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.dianping.app.DPApplication;

/**
 * The device's Wi-Fi manager.
 */
public class NetworkUtils {

    public static WifiManager wifiManager() {
        Context context = DPApplication.instance();
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** The device's first non-loopback IPv4 address, or null when it has none. */
    public static String getIp(Context context) {
        try {
            for (java.net.NetworkInterface ni : java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces())) {
                for (java.net.InetAddress address : java.util.Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof java.net.Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no network interfaces to read
        }
        return null;
    }

    /**
     * The active network's type for a web page, as the JSON text the page is answered with:
     * {"networkType": "wifi" | "mobile" | "none" | "unknown"}, and for mobile its "subType" name.
     */
    public static String getNetworkType(Context context) {
        String type = "unknown";
        String subType = null;
        try {
            android.net.ConnectivityManager cm = (android.net.ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                type = "none";
            } else if (info.getType() == android.net.ConnectivityManager.TYPE_WIFI) {
                type = "wifi";
            } else if (info.getType() == android.net.ConnectivityManager.TYPE_MOBILE) {
                type = "mobile";
                subType = info.getSubtypeName();
            }
        } catch (RuntimeException e) {
            // no network state to read: unknown
        }
        try {
            org.json.JSONObject result = new org.json.JSONObject().put("networkType", type);
            if (subType != null) {
                result.put("subType", subType);
            }
            return result.toString();
        } catch (org.json.JSONException e) {
            return "{}";
        }
    }
}
