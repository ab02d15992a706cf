/*
 * Collects one metric report, made of tags, named value lists and an optional extra string, then
 * hands itself to MCMonitor.sendWithMetricsData. obtain builds a fresh instance each time, each
 * with its own MetricMonitor from MCMonitor.newMetricMonitorService, so tags set on one report do
 * not carry into another. The setters return this, so a report is built in one chained expression
 * and ended with send.
 */
package com.meituan.doraemon.monitor;

import android.text.TextUtils;

import com.dianping.monitor.impl.MetricMonitor;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.MCEnviroment;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.utils.CommonUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 指标埋点获取入口类
 */
public class MCMetricsData {

    private static final String TAG = "MCMetricsData";

    private MetricMonitor mMetricMonitor;
    /**
     * Maps tag name to value. A later put with the same name overwrites the earlier value. Null
     * values are kept here but skipped when sending.
     */
    private Map<String, String> mMetricsTags = new HashMap<>();
    private Map<String, List<Float>> mMetricsValues = new HashMap<>();
    private String mExtraInfo;

    static {
        b.a("a3554eabf01b23256f515408cfdaa8cc");
    }

    public static MCMetricsData obtain() {
        return new MCMetricsData();
    }

    private MCMetricsData() {
        mMetricMonitor = MCMonitor.newMetricMonitorService(MCEnviroment.getAppContext());
    }

    public MCMetricsData setMiniAppKey(String miniAppKey) {
        mMetricsTags.put(MCMonitorTag.MINI_APP_KEY, miniAppKey);
        // One key sets two tags: the key itself and the bundle name that CommonUtils derives from
        // it.
        mMetricsTags.put(MCMonitorTag.BUNDLE_NAME, CommonUtils.convertToBundleName(miniAppKey));

        return this;
    }

    public MCMetricsData setMiniAppVersion(String miniAppVersion) {
        mMetricsTags.put(MCMonitorTag.BUNDLE_VERSION, miniAppVersion);

        return this;
    }

    public MCMetricsData addTag(String tagName, String tagValue) {
        if (!TextUtils.isEmpty(tagName)) {
            mMetricsTags.put(tagName, tagValue);
        }

        return this;
    }

    /**
     * Wraps the int as a one-element float list, so 250 becomes [250.0]. A second call with the
     * same name replaces the first list, and null or empty names are ignored.
     */
    public MCMetricsData addValue(String valueName, int value) {
        if (!TextUtils.isEmpty(valueName)) {
            mMetricsValues.put(valueName, Collections.singletonList((float) value));
        }

        return this;
    }

    public MCMetricsData addValues(String valueName, List<Float> valueList) {
        if (!TextUtils.isEmpty(valueName)) {
            mMetricsValues.put(valueName, valueList);
        }

        return this;
    }

    public MCMetricsData addExtra(String extra) {
        mExtraInfo = extra;

        return this;
    }

    public String getExtraInfo() {
        return mExtraInfo;
    }

    public Map<String, String> getMetricsTags() {
        return mMetricsTags;
    }

    public Map<String, List<Float>> getMetricsValues() {
        return mMetricsValues;
    }

    public void send() {
        // A report with no values is logged as an error but is still sent.
        if (mMetricsValues.isEmpty()) {
            MCLog.e(TAG, "You must call addValue() before send.");
        }
        MCMonitor.sendWithMetricsData(this);
    }

    public MetricMonitor getMetricMonitor() {
        return mMetricMonitor;
    }
}
