/*
 * Reads Wi-Fi state through the shared Wi-Fi manager and the connectivity service. curWifi wraps
 * the connected network in a WifiModel. curWifiInfo serializes that model alone, while wifiInfo
 * serializes it together with the scanned networks. Two further checks report whether the active
 * network is Wi-Fi and whether any network is connected.
 */
package com.dianping.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.text.TextUtils;

import com.dianping.util.Log;
import com.dianping.util.network.NetworkUtils;
import com.dianping.util.network.WifiModel;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

public class WifiUtil {
    static {
        b.a("ce9d6739c7fc783be7e8f57da80cb3aa");
    }

    public static String wifiInfo() {
        WifiModel curWifi = curWifi();
        if (curWifi == null) {
            return "";
        }

        // The current network comes first, followed by scanned networks that are not equal to it,
        // so it is never listed twice.
        List<WifiModel> wifiModels = new ArrayList<WifiModel>();
        wifiModels.add(curWifi);

        List<ScanResult> scanResults = null;
        try {
            scanResults = NetworkUtils.wifiManager().getScanResults();
            if (scanResults != null) {
                for (ScanResult scanResult : scanResults) {
                    WifiModel wifiModel = new WifiModel(scanResult.SSID, scanResult.BSSID, scanResult.level);
                    if (wifiModel.equals(curWifi)) {
                        continue;
                    }
                    wifiModels.add(wifiModel);
                }
            }
        } catch (SecurityException e) {
            Log.e(e.toString());
            return "";
        }

        return WifiModel.listToString(wifiModels);
    }

    public static String curWifiInfo() {
        WifiModel wifiModel = curWifi();
        if (wifiModel == null)
            return "";
        return wifiModel.toDPString();
    }

    /**
     * Returns null only when the manager call throws; with no connection info or an empty SSID it
     * returns a placeholder with empty strings and level 0.
     */
    public static WifiModel curWifi() {
        WifiInfo wifiInfo = null;
        try {
            wifiInfo = NetworkUtils.wifiManager().getConnectionInfo();
        } catch (Exception e) {
            return null;
        }
        return (wifiInfo == null || TextUtils.isEmpty(wifiInfo.getSSID())) ? new WifiModel("", "", 0) : new WifiModel(
                wifiInfo.getSSID(), wifiInfo.getBSSID(), wifiInfo.getRssi());
    }

    /**
     * 当前是否连接上wifi
     */
    public static boolean isWifiConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, the device cannot be on Wi-Fi.
        if (activeNetInfo == null) {
            return false;
        }
        if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    /**
     * Unlike isWifiConnected, any exception, such as one from a null context, yields false; any
     * connected network type counts.
     */
    public static boolean isConnectNetwork(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            return !(activeNetInfo == null || !activeNetInfo.isConnected());
        } catch (Exception exception) {
            return false;
        }
    }

}
