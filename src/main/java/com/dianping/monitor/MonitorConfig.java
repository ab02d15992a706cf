package com.dianping.monitor;

/**
 * Settings of the metric reporters: which reporter builders use and how often sampling rates are
 * read again.
 */
public class MonitorConfig {

    private static volatile boolean useNewMetricReporter = false;

    public static boolean useNewMetricReporter() {
        return useNewMetricReporter;
    }

    public static void setUseNewMetricReporter(boolean use) {
        useNewMetricReporter = use;
    }

    /** The number of records the new reporter gathers before it sends. */
    public static int getSampleRateRefreshInterval() {
        return 20;
    }

    /** How long (ms) the new reporter waits at most before it sends. */
    public static long getSampleRateRefreshTimeout() {
        return 15000L;
    }
}
