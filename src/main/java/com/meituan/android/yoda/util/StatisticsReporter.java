package com.meituan.android.yoda.util;

import com.google.gson.JsonObject;
import com.meituan.android.common.statistics.Statistics;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports a measurement of the verification (an upload's cost, a request's timing) as a custom
 * event of the statistics channel.
 */
public final class StatisticsReporter {

    private StatisticsReporter() {
    }

    public static void report(String key, JsonObject values) {
        Map<String, Object> lab = new HashMap<>();
        lab.put("custom", values == null ? "{}" : values.toString());
        Statistics.getChannel("techportal").writeSystemCheck(null, key, lab, null);
    }
}
