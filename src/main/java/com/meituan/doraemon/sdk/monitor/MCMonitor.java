/*
 * Builds MetricMonitor instances that come preloaded with app-wide tags, and flushes an
 * MCMetricsData into one of them. Tags and values are copied entry by entry before sending, so
 * each report joins the common tags with its own.
 */
package com.meituan.doraemon.sdk.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.monitor.impl.MetricMonitor;
import com.dianping.monitor.impl.MetricMonitorService;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.sdk.MCEnviroment;
import com.meituan.doraemon.sdk.debug.MCDebug;

import java.util.List;
import java.util.Map;

/**
 * 监控.
 */
public class MCMonitor {

    static {
        b.a("334c152e0cdd25105e463461f4c123b6");
    }

    public static MetricMonitor newMetricMonitorService(Context context) {
        // The app cat id serves both as the service id and as the appID tag; the tag is
        // concatenated with an empty string to turn it into a String.
        return new MetricMonitorService(MCEnviroment.getAppCatId(), context, MCEnviroment.getUUID())
                .addTags("platform", "android")
                .addTags("appID", MCEnviroment.getAppCatId() + "")
                .addTags("app_version", MCEnviroment.getAppVersion())
                .addTags("tag_debug", MCDebug.isDebug() + "")
                .addTags("baseVersion", "0.0.1");
    }

    public static void sendWithMetricsData(MCMetricsData metricsData) {
        MetricMonitor metricMonitor = metricsData.getMetricMonitor();

        for (Map.Entry<String, String> entry : metricsData.getMetricsTags().entrySet()) {
            // Entries with a null key or a null value are skipped. addTag can still store a null
            // value, so this check matters.
            if (entry.getKey() != null && entry.getValue() != null) {
                metricMonitor.addTags(entry.getKey(), entry.getValue());
            }
        }

        for (Map.Entry<String, List<Float>> entry : metricsData.getMetricsValues().entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                metricMonitor.addValues(entry.getKey(), entry.getValue());
            }
        }

        // The extra info is attached only when it is non-empty.
        if (!TextUtils.isEmpty(metricsData.getExtraInfo())) {
            metricMonitor.addExtra(metricsData.getExtraInfo());
        }

        metricMonitor.send();
    }

}
