package com.meituan.android.common.unionid.oneid.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Network facts the one-id SDK sends with the device info.
 */
public final class NetworkUtils {

    /** What Android hands out when the real MAC is hidden from apps. */
    private static final String HIDDEN_MAC = "02:00:00:00:00:00";

    private NetworkUtils() {
    }

    /**
     * The Wi-Fi MAC address; "" when there is no Wi-Fi, no permission, or Android hides it.
     */
    public static String mac(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi == null) {
                return "";
            }
            WifiInfo info = wifi.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            if (mac == null || HIDDEN_MAC.equals(mac)) {
                return "";
            }
            return mac;
        } catch (Exception e) {
            return "";
        }
    }
}
