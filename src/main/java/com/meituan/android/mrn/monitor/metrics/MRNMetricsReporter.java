/*
 * Fluent builder for a single metrics report. getInstance fixes the event type, appendPageName and
 * appendParam add optional data, and send or sendDefault stores the value and queues an
 * MRNBaseEvent on PageReportCache. Both send methods return silently unless metrics is initialized
 * and the config enables this event type.
 */
package com.meituan.android.mrn.monitor.metrics;

import android.text.TextUtils;

import com.meituan.android.mrn.config.MRNReportHornConfig;
import com.meituan.android.mrn.monitor.MRNDashboard;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.metrics.cache.PageReportCache;

import java.util.HashMap;
import java.util.Map;

/**
 * Fields are package-private because MRNBaseEvent reads them directly when serializing.
 */
public class MRNMetricsReporter {
    //表示要报告的性能指标类型 即mrnmetrics的metrictype
    String eventType;

    //页面名称
    String pageName;

    //业务要上报的属性参数，可以为空
    Map<String, Object> params = new HashMap<>();

    //测量值，即mrnmetrics的value
    double value;

    static {
        PaladinResources.record("48c5aa72865b2350827f0fdac90d652d");
    }

    private MRNMetricsReporter(String eventType) {
        if (TextUtils.isEmpty(eventType)) {
            throw new RuntimeException("eventType should not be null");
        }
        this.eventType = eventType;
    }

    /**
     * 获取实例（指定页面性能指标类型）
     * @param eventType 不为空
     */
    public static MRNMetricsReporter getInstance(String eventType) {
        // Creates a new reporter on every call; an empty or null eventType throws
        // RuntimeException.
        return new MRNMetricsReporter(eventType);
    }

    /**
     * 可选项
     * 追加页面名称
     */
    public MRNMetricsReporter appendPageName(String pageName) {
        // An empty name keeps any earlier page name.
        if (!TextUtils.isEmpty(pageName)) {
            this.pageName = pageName;
        }
        return this;
    }

    /**
     * 可选项
     * 追加参数，比如可以把mrnapm上报的一些属性追加进来也可以业务自己增加一些自定义的属性
     */
    public MRNMetricsReporter appendParam(String key, Object value) {
        // Pairs with an empty key or null value are dropped; a repeated key overwrites the earlier
        // value.
        if (TextUtils.isEmpty(key) || value == null) {
            return this;
        }
        if (params == null) {
            params = new HashMap<>();
        }
        params.put(key, value);
        return this;
    }

    /**
     * 上报数据给mrnmetrics
     */
    public void send(double value) {
        if (!MetricsUtil.isMetricsInit()) {
            return;
        }

        if (!MRNReportHornConfig.needReportIndicator(this.eventType)) {
            return;
        }

        // Stored on the reporter, which the event reads at serialization time.
        this.value = value;
        PageReportCache.getInstance().report(new MRNBaseEvent(this));
    }

    public void sendDefault(String moduleName, String moduleVersion, double value) {
        if (!MetricsUtil.isMetricsInit()) {
            return;
        }

        if (!MRNReportHornConfig.needReportIndicator(this.eventType)) {
            return;
        }

        if (params == null) {
            params = new HashMap<>();
        }
        // Module details go into params, so they stay on this reporter and override same-named
        // custom params.
        if (!TextUtils.isEmpty(moduleName)) {
            params.put("bundle_name", moduleName);
            params.put("biz", MRNDashboard.obtainBiz(moduleName));
        }

        if (!TextUtils.isEmpty(moduleVersion)) {
            params.put("bundle_version", moduleVersion);
        }

        this.value = value;
        PageReportCache.getInstance().report(new MRNBaseEvent(this));
    }
}
