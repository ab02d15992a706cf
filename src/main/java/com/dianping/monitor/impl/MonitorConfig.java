package com.dianping.monitor.impl;

/**
 * Debug switches of the monitor: whether the dpid is fetched from its own domain.
 */
public class MonitorConfig {

    private static volatile boolean useDpidDomain;

    public static void setUseDpidDomain(boolean use) {
        useDpidDomain = use;
    }

    public static boolean isUseDpidDomain() {
        return useDpidDomain;
    }
}
