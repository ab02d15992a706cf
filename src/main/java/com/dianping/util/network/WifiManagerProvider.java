package com.dianping.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dianping.app.DPApplication;

/**
 * The device's Wi-Fi manager, the active network's type and the device's Wi-Fi address.
 */
public class WifiManagerProvider {

    public static WifiManager getWifiManager() {
        return NetworkUtils.wifiManager();
    }

    /** The active network's type, e.g. "WIFI" or "MOBILE"; "" when there is none. */
    public static String getNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) DPApplication.instance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null ? "" : info.getTypeName();
    }

    /** The device's address on the Wi-Fi network, as "a.b.c.d". */
    public static String getIpAddress(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager == null ? null : manager.getConnectionInfo();
        int ip = info == null ? 0 : info.getIpAddress();
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }
}
