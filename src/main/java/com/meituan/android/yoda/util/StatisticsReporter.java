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

    /**
     * Reports one verification request's timing: its path, HTTP status, error code (0: none),
     * answer size (bytes), time taken (ms), the answer's status and the url.
     */
    public static void report(String path, int statusCode, int errorCode, int size, int elapsed,
                              com.meituan.android.yoda.bean.YodaResult result, String url) {
        JsonObject values = new JsonObject();
        values.addProperty("statusCode", statusCode);
        values.addProperty("errorCode", errorCode);
        values.addProperty("size", size);
        values.addProperty("elapsed", elapsed);
        values.addProperty("status", result == null ? -1 : result.status);
        values.addProperty("url", url);
        report(path, values);
    }

    /** The key a request's timing is reported under: its path without the query, '/' as '_'. */
    public static String parsePath(String url) {
        if (url == null) {
            return "";
        }
        int query = url.indexOf('?');
        String path = query < 0 ? url : url.substring(0, query);
        return path.replace('/', '_');
    }
}
