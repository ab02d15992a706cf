package com.dianping.monitor;

/**
 * Switches and limits of the monitor uploads. They hold their defaults until the app sets others.
 */
public class CatGlobalConfig {

    private static volatile boolean metricNewProtocolEnable = false;
    private static volatile boolean mrnMetricNewProtocolEnable = true;
    private static volatile int networkTypeCacheTime = 5000;
    private static volatile int metricMrnCumulativeCount = 15;
    private static volatile long metricMrnUploadInterval = 15000L;

    /** Whether metrics go out in the new (v3) protocol. */
    public static boolean isMetricNewProtocolEnable() {
        return metricNewProtocolEnable;
    }

    public static void setMetricNewProtocolEnable(boolean enable) {
        metricNewProtocolEnable = enable;
    }

    public static boolean isMrnMetricNewProtocolEnable() {
        return mrnMetricNewProtocolEnable;
    }

    public static void setMrnMetricNewProtocolEnable(boolean enable) {
        mrnMetricNewProtocolEnable = enable;
    }

    /** How long (ms) a read network type is reused. */
    public static int getNetworkTypeCacheTime() {
        return networkTypeCacheTime;
    }

    /** How many MRN metrics are gathered before they are sent. */
    public static int getMetricMrnCumulativeCount() {
        return metricMrnCumulativeCount;
    }

    /** How long (ms) MRN metrics wait at most before they are sent. */
    public static long getMetricMrnUploadInterval() {
        return metricMrnUploadInterval;
    }
}
