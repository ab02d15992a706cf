/*
 * Reports Wi-Fi state: the current access point, a list of scanned access points, and whether the
 * active network is Wi-Fi. getWifiScanInfo puts the connected access point first, adds scan
 * results that differ from it, and encodes the list with WifiAp.encode. Both Wi-Fi queries go
 * through WifiManagerProvider.
 */
package com.dianping.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.text.TextUtils;

import com.dianping.util.Logger;
import com.dianping.util.network.WifiAp;
import com.dianping.util.network.WifiManagerProvider;

import java.util.ArrayList;
import java.util.List;

public class WifiUtils {
    static {
        com.meituan.android.paladin.b.a("ce9d6739c7fc783be7e8f57da80cb3aa");
    }

    public static String getWifiScanInfo() {
        WifiAp currentWifiInfo = getCurrentWifiInfo();
        // This is null only when reading connection info threw. A disconnected device still gets a
        // blank entry, which is encoded first.
        if (currentWifiInfo == null) {
            return "";
        }
        List<WifiAp> arrayList = new ArrayList<>();
        arrayList.add(currentWifiInfo);
        try {
            List<ScanResult> scanResults = WifiManagerProvider.getWifiManager().getScanResults();
            if (scanResults != null) {
                for (ScanResult scanResult : scanResults) {
                    WifiAp wifiAp = new WifiAp(scanResult.SSID, scanResult.BSSID, scanResult.level);
                    // Entries equal to the current access point, as decided by WifiAp.equals, are
                    // skipped so it is not listed twice.
                    if (!wifiAp.equals(currentWifiInfo)) {
                        arrayList.add(wifiAp);
                    }
                }
            }
        } catch (SecurityException e) {
            Logger.error(e.toString());
            return "";
        }
        return WifiAp.encode(arrayList);
    }

    public static WifiAp getCurrentWifiInfo() {
        WifiInfo wifiInfo;
        try {
            wifiInfo = WifiManagerProvider.getWifiManager().getConnectionInfo();
        } catch (Exception e) {
            return null;
        }
        if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getSSID())) {
            return new WifiAp(wifiInfo.getSSID(), wifiInfo.getBSSID(), wifiInfo.getRssi());
        }
        // No connection or an empty SSID gives a blank placeholder with zero signal instead of
        // null.
        return new WifiAp("", "", 0);
    }

    public static boolean isWifiConnected(Context context) {
        if (context == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            return false;
        }
        // 1 is ConnectivityManager.TYPE_WIFI. No active network or a null context returns false.
        return activeNetworkInfo.getType() == 1;
    }
}
