package com.dianping.util.network;

import java.util.List;

/**
 * A Wi-Fi access point: its name (SSID), address (BSSID) and signal level. Two are the same
 * network when name and address match.
 */
public class WifiModel {

    private final String ssid;
    private final String bssid;
    private final int level;

    public WifiModel(String ssid, String bssid, int level) {
        this.ssid = ssid == null ? "" : ssid;
        this.bssid = bssid == null ? "" : bssid;
        this.level = level;
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public int getLevel() {
        return level;
    }

    /** The access point as the servers read it: "ssid,bssid,level". */
    public String toDPString() {
        return ssid + "," + bssid + "," + level;
    }

    /** The access points joined with "|". */
    public static String listToString(List<? extends WifiModel> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (WifiModel model : list) {
                if (sb.length() > 0) {
                    sb.append('|');
                }
                sb.append(model.toDPString());
            }
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof WifiModel)) {
            return false;
        }
        WifiModel other = (WifiModel) o;
        return ssid.equals(other.ssid) && bssid.equals(other.bssid);
    }

    @Override
    public int hashCode() {
        return ssid.hashCode() * 31 + bssid.hashCode();
    }

    @Override
    public String toString() {
        return toDPString();
    }
}
