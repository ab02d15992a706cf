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
}
