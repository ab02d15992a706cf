package com.meituan.android.common.dfingerprint.collection.models;

/** One Wi-Fi network seen in a scan, as the fingerprint lists it (Gson writes the fields). */
public class WifiMacInfo {
    private String ssid;
    private String bssid;

    public WifiMacInfo(String ssid, String bssid) {
        this.ssid = ssid;
        this.bssid = bssid;
    }
}
