/*
 * Connects metric records to the monitor client library. newMetricMonitorService builds a client
 * that carries platform, app id, app version, debug flag and base version tags.
 * sendWithMetricsData copies a record's tags, values and extra onto that record's own client and
 * sends it.
 */
package com.meituan.doraemon.api.monitor;

import android.content.Context;
import android.os.DeadObjectException;
import android.text.TextUtils;

import com.dianping.monitor.impl.MetricMonitor;
import com.dianping.monitor.impl.MetricMonitorService;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.APIEnviroment;

import java.util.List;
import java.util.Map;

/**
 * 小程序指标上报
 */

public class MCMonitor {

    static {
        b.a("5f14005decf0f525981c39b8c559954c");
    }

    /**
     * The app cat id is used both as the client's constructor argument and, as text, as the appID
     * tag.
     */
    public static MetricMonitor newMetricMonitorService(Context context) {
        APIEnviroment apiEnviroment = APIEnviroment.getInstance();

        return new MetricMonitorService(apiEnviroment.getAppCatId(), context, apiEnviroment.getUUID())
                .addTags(MCMonitorTag.PLATFORM, "android")
                .addTags(MCMonitorTag.APP_ID, apiEnviroment.getAppCatId() + "")
                .addTags(MCMonitorTag.APP_VERSION, apiEnviroment.getAppVersion())
                .addTags(MCMonitorTag.TAG_DEBUG, apiEnviroment.isDebug() + "")
                .addTags(MCMonitorTag.BASE_VERSION, apiEnviroment.getDoraemonVersion());
    }

    public static void sendWithMetricsData(MCMetricsData data) throws DeadObjectException {
        MetricMonitor metricMonitor = data.getMetricMonitor();

        for (Map.Entry<String, String> entry : data.getMetricsTags().entrySet()) {
            // Entries with a null key or value are skipped, such as bundle_version after
            // setMiniAppVersion(null).
            if(entry.getKey() != null && entry.getValue() != null){
            metricMonitor.addTags(entry.getKey(), entry.getValue());
            }
        }
        for (Map.Entry<String, List<Float>> entry : data.getMetricsValues().entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                metricMonitor.addValues(entry.getKey(), entry.getValue());
            }
        }

        // The extra is attached only when it is non-null and non-empty.
        if (!TextUtils.isEmpty(data.getExtraInfo())) {
            metricMonitor.addExtra(data.getExtraInfo());
        }

        // The method declares DeadObjectException, which MCMetricsData.send catches.
        metricMonitor.send();
    }
}
