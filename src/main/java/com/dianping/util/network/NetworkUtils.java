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
}
