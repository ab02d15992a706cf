/*
 * Creates the metric monitor that each report uses and pushes a report's collected data into it.
 * newMetricMonitorService sets up the app-wide tags: platform, app id, app version and base
 * version. sendWithMetricsData then adds the report's own tags, values and extra, in that order,
 * before calling send on the monitor.
 */
package com.meituan.doraemon.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.monitor.impl.MetricMonitor;
import com.dianping.monitor.impl.MetricMonitorService;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.MCEnviroment;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MCMonitor {

    static {
        b.a("d807f49dbfcbed20b8883ed26d604bb6");
    }

    public static MetricMonitor newMetricMonitorService(Context context) {
        return new MetricMonitorService(MCEnviroment.getAppCatId(), context, MCEnviroment.getUUID())
                    .addTags(MCMonitorTag.PLATFORM, "android")
                    .addTags(MCMonitorTag.APP_ID, MCEnviroment.getAppCatId() + "")
                    .addTags(MCMonitorTag.APP_VERSION, MCEnviroment.getAppVersion())
                    .addTags(MCMonitorTag.BASE_VERSION, "0.0.1");
    }

    public static void sendWithMetricsData(MCMetricsData metricsData) {
        MetricMonitor metricMonitor = metricsData.getMetricMonitor();

        Iterator<Map.Entry<String, String>> tagIterator = metricsData.getMetricsTags().entrySet().iterator();
        while (tagIterator.hasNext()) {
            Map.Entry<String, String> entry = tagIterator.next();
            String tagKey = entry.getKey();
            String tagValue = entry.getValue();
            // Entries with a null key or value are skipped rather than passed to the monitor.
            if (tagKey != null && tagValue != null) {
                metricMonitor.addTags(tagKey, tagValue);
            }
        }

        Iterator<Map.Entry<String, List<Float>>> valueIterator = metricsData.getMetricsValues().entrySet().iterator();
        while (valueIterator.hasNext()) {
            Map.Entry<String, List<Float>> entry = valueIterator.next();
            String valueKey = entry.getKey();
            List<Float> valueList = entry.getValue();
            if (valueKey != null && valueList != null) {
                metricMonitor.addValues(valueKey, valueList);
            }
        }

        // A null or empty extra string is not added.
        if (!TextUtils.isEmpty(metricsData.getExtraInfo())) {
            metricMonitor.addExtra(metricsData.getExtraInfo());
        }

        metricMonitor.send();
    }
}
