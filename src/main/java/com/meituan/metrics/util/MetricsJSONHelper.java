/*
 * Builds the entries that records put in their metrics arrays; the value goes out as a string, and
 * tags is stored as the given object.
 */
package com.meituan.metrics.util;

import org.json.JSONException;
import org.json.JSONObject;

public class MetricsJSONHelper {

    /**
     * One metric entry: its name, value, tags and time.
     */
    public static JSONObject buildMetric(String name, String value, JSONObject tags, long ts) throws JSONException {
        JSONObject metric = new JSONObject();
        metric.put("metricName", name);
        metric.put("metricValue", value);
        metric.put("tags", tags);
        metric.put("ts", ts);
        return metric;
    }
}
