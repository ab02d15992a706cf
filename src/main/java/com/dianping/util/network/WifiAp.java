package com.dianping.util.network;

import java.util.List;

/**
 * A Wi-Fi access point, under the name the location code uses: {@link WifiModel}.
 */
public class WifiAp extends WifiModel {

    public WifiAp(String ssid, String bssid, int level) {
        super(ssid, bssid, level);
    }

    public static String encode(List<? extends WifiModel> list) {
        return listToString(list);
    }
}
