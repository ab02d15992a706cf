package com.dianping.utils;

import com.dianping.base.app.DpIdManager;

/**
 * The device identifiers that statistics, payments and pages send.
 */
public class DeviceUtils {

    /** The dpid the server gave this device, or null before it has one. */
    public static String dpid() {
        return DpIdManager.getInstance().getDpid(false);
    }

    public static String imei() {
        return Environment.imei();
    }

    /** The Wi-Fi MAC address, or null. */
    public static String mac() {
        String mac = com.dianping.app.DeviceInfo.getWifiMac();
        return mac == null || mac.length() == 0 ? null : mac;
    }

    /** The device fingerprint for the given business. */
    public static String cxInfo(String business) {
        return com.dianping.util.DeviceInfo.getFingerprint(business);
    }
}
