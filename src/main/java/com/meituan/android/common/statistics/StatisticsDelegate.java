package com.meituan.android.common.statistics;

/**
 * The SDK's instance side, for callers that reach it by reflection (isInitialized).
 */
public class StatisticsDelegate {

    private static final StatisticsDelegate INSTANCE = new StatisticsDelegate();

    public static StatisticsDelegate getInstance() {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return Statistics.isInitialized();
    }
}
