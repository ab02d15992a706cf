/*
 * Sends skeleton-view metrics through MetricMonitorService: a key and number are wrapped as
 * {"values": {key: n}} and turned into one report tagged with platform, OS release and device
 * model. Any failure while building or sending is swallowed.
 */
package com.meituan.android.mrn.component.skeleton;

import android.content.Context;
import android.os.Build;

import com.dianping.monitor.impl.MetricMonitorService;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Map;

final class MrnSkeletonReportUtils {

    private MrnSkeletonReportUtils() {
        // No instance
    }

    /**
     * Converts the element under key to defaultValue's runtime class by serializing and re-parsing
     * it with Gson; a missing key or a failed conversion yields defaultValue.
     */
    private static <T> T getValue(JsonObject params, String key, T defaultValue) {
        if (params.get(key) != null) {
            try {
                //noinspection unchecked
                return (T) (new Gson().fromJson(
                        new Gson().toJson(params.get(key)),
                        defaultValue.getClass())
                );
            } catch (Exception e) {
                return defaultValue;
            }
        }

        return defaultValue;
    }

    private static void metricsReport(Context context, JsonObject params) {
        try {
            JsonObject tags = getValue(params, "tags", new JsonObject());
            JsonObject values = getValue(params, "values", new JsonObject());
            MetricMonitorService metricMonitor = new MetricMonitorService(10, context);
            metricMonitor.addTags("platform", "android");
            metricMonitor.addTags("sysVersion", Build.VERSION.RELEASE);
            metricMonitor.addTags("model", Build.MODEL);
            if (tags != null) {
                for (Map.Entry<String, JsonElement> je : tags.entrySet()) {
                    // Tag values are the element's JSON text, so a string tag keeps its quotes,
                    // e.g. "a" rather than a.
                    metricMonitor.addTags(je.getKey(), je.getValue().toString());
                }
            }

            if (values != null) {
                for (Map.Entry<String, JsonElement> je : values.entrySet()) {
                    float value;
                    try {
                        // A value that is not numeric is sent as 1.0 rather than dropped.
                        value = je.getValue().getAsFloat();
                    } catch (Exception e) {
                        value = 1.0f;
                    }

                    metricMonitor.addValues(je.getKey(), Collections.singletonList(value));
                }
            }
            metricMonitor.send();
        } catch (Exception e) {
        }
    }

    /**
     * For example key "X" and id 5 build values {"X":5}, sent as one metric X with value 5.0 and
     * only the three default tags.
     */
    static void reportMetrics(Context context, String key, long skeletonId) {
        JsonObject values = new JsonObject();
        JsonObject params = new JsonObject();
        values.addProperty(key, skeletonId);
        params.add("values", values);
        metricsReport(context, params);
    }

    static void reportError(Context context, String msg) {
        JsonObject log = new JsonObject();
        log.addProperty("category", "SkeletonDrawerView");
        JsonObject logParams = new JsonObject();
        logParams.addProperty("msg", msg);
        log.add("log", logParams);
        reportMetrics(context, "SkeletonLoadError", 1);
    }
}
