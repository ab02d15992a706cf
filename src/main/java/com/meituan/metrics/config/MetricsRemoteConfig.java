package com.meituan.metrics.config;

import java.util.List;

/**
 * The first (v1) remote config: report limits per day, the big image switch, and the ranges of
 * values that count as normal.
 */
public class MetricsRemoteConfig {

    /**
     * Reports allowed a day in all, and per page; 0 or less means no limit.
     */
    public int dayLimit;
    public int dayLimitPerPage;
    public boolean bigImageEnable;
    public long bigImageThreshold;
    public List<NormalRanges> normalRanges;

    public boolean isBigImageEnable() {
        return bigImageEnable;
    }

    @Override
    public String toString() {
        return "MetricsRemoteConfig{dayLimit=" + dayLimit + ", dayLimitPerPage=" + dayLimitPerPage
                + ", bigImageEnable=" + bigImageEnable + ", bigImageThreshold=" + bigImageThreshold
                + ", normalRanges=" + normalRanges + '}';
    }

    /**
     * The normal range of one event type's value.
     */
    public static class NormalRanges {
        public String eventType;
        public double min;
        public double max;

        /**
         * 0 when the value lies in [min, max] for this event type, -1 below it, 1 above it, and 2
         * for another event type.
         */
        public int getRange(String localEventType, double value) {
            if (eventType == null || !eventType.equals(localEventType)) {
                return 2;
            }
            if (value < min) {
                return -1;
            }
            return value > max ? 1 : 0;
        }

        @Override
        public String toString() {
            return eventType + "[" + min + ", " + max + "]";
        }
    }
}
