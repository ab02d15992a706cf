package com.meituan.android.common.holmes.strategy;

import java.util.Map;

/**
 * What the host lets method tracing do: how many methods it traces, whether the checker and the
 * trace run, and what its reports carry (extra metadata, the device uuid).
 */
public interface HolmesStrategy {

    int maxTraceMethodCount();

    Map<String, String> customReportMetaData();

    boolean useChecker();

    boolean useTrace();

    String uuid();
}
