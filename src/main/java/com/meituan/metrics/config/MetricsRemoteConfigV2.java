package com.meituan.metrics.config;

/**
 * The second (v2) remote config: report limits per day and the lag and ANR monitors.
 */
public class MetricsRemoteConfigV2 {

    public int dayLimit;
    public int dayLimitPerPage;
    public boolean lagEnable;
    public boolean anrEnable;
    /**
     * A main-thread message running this many milliseconds or more counts as lag.
     */
    public long lagThreshold;
    public int maxReportCallstackTimes;

    public boolean isLagEnable() {
        return lagEnable;
    }

    public boolean isAnrEnable() {
        return anrEnable;
    }
}
