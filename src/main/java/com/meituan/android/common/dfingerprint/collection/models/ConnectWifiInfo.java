package com.meituan.android.common.dfingerprint.collection.models;

/** The Wi-Fi network the device is connected to, with its signal (dBm); Gson writes the fields. */
public class ConnectWifiInfo {
    private String ssid;
    private String bssid;
    private int rssi;

    public ConnectWifiInfo(String ssid, String bssid, int rssi) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.rssi = rssi;
    }
}
