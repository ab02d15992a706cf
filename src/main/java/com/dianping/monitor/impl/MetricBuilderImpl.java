/*
 * Accumulates one metric's values and tags and hands them to a MetricReporter as a single
 * MetricRecord. addValues() applies the reporter's per-key sampling before storing a list, and
 * addTag() and setExtra() fill in the rest. flush() adds the app version tag, builds and reports
 * the record, then clears all state so the builder can be reused. The constructor picks
 * CatMetricReporter2 or CatMetricReporter based on MonitorConfig.
 */
package com.dianping.monitor.impl;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.monitor.DeviceInfo;
import com.dianping.monitor.MonitorConfig;
import com.dianping.monitor.metric.MetricRecord;
import com.dianping.monitor.metric.MetricReporter;
import com.meituan.android.paladin.PaladinResources;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 1、手动调用flush()
 */
public class MetricBuilderImpl implements MetricBuilder {
    private final Map<String, String> tags = new ConcurrentHashMap();
    private final Map<String, List<Float>> values = new ConcurrentHashMap<>();
    private final String metricName;
    private final String groupId;
    private final MetricReporter metricReporter;
    /**
     * Shared by all instances and set once by the first constructor; platform is always "1".
     */
    private static String platform;
    private static String appVersion;
    private String extra;

    static {
        PaladinResources.register("577944763c3c900d4d084c008f53ea89");
    }

    public MetricBuilderImpl(int metricName, Context context, String groupId) {
        if (TextUtils.isEmpty(platform)) {
            platform = String.valueOf(1);
        }
        if (TextUtils.isEmpty(appVersion)) {
            appVersion = String.valueOf(DeviceInfo.getAppVersion(context));
        }
        this.metricName = String.valueOf(metricName);
        this.groupId = groupId == null ? "" : groupId;
        if (MonitorConfig.useNewMetricReporter()) {
            metricReporter = CatMetricReporter2.getInstance(context);
        } else {
            metricReporter = CatMetricReporter.getInstance(context);
        }
    }

    public MetricBuilderImpl(int metricName, Context context) {
        this(metricName, context, "");
    }

    @Override
    public MetricBuilder addValues(String key, List<Float> value) {
        if (key == null || value == null) return this;

        int sample = metricReporter.getSampleRate(key);
        // -1 keeps every value; otherwise a draw of 0..1000 keeps the list when it is at most
        // sample, e.g. sample 100 keeps 101 of 1001 draws, about 10%.
        if (sample != -1 && (new Random().nextInt(1001) > sample)) {
            return this;// need sample
        }

        if (!"".equals(key)) {
            // A later call with the same key replaces the earlier list.
            values.put(key, value);
        }

        return this;
    }

    @Override
    public MetricBuilder addTag(String key, String value) {
        if (key == null || value == null) return this;
        if (!"".equals(key)) {
            tags.put(key, value);
        }
        return this;
    }
    @Override
    public MetricBuilder setExtra(String extra) {
        // Empty strings are ignored, so this cannot clear extra; only reset() does.
        if (!TextUtils.isEmpty(extra)) {
            this.extra = extra;
        }
        return this;
    }

    private void reset() {
        values.clear();
        tags.clear();
        extra = "";
    }

    private void submit() {
        // reset() runs in finally, so even a submit that returns early, e.g. with no values,
        // discards the tags and extra gathered so far.
        try {
            if (TextUtils.isEmpty(metricName) || TextUtils.isEmpty(appVersion) || TextUtils.isEmpty(platform)) {
                return;
            }

            if (values.isEmpty()) {
                return;
            }

            MetricRecord record = new MetricRecord();
            record.name = metricName;
            record.module = groupId;
            // The maps are copied so the reset in finally does not empty the record already handed
            // to the reporter.
            record.tags = new HashMap<>(tags);
            record.values = new HashMap<>(values);
            // Timestamp in seconds since the epoch.
            record.value = System.currentTimeMillis() / 1000L;
            record.pageUrl = extra;
            metricReporter.report(record);
        } finally {
            reset();
        }
    }

    @Override
    public void flush() {
        // Added last, so it overrides any "version" tag the caller set.
        addTag("version", appVersion);
        submit();
    }
}
