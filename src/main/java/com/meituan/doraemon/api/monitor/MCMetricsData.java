/*
 * Builds one metric record: a map of string tags, a map of named float-list values, an optional
 * extra string, and a monitor client created with the record. Callers get a new instance from
 * obtain(), chain the setters, then call send(), which passes the whole record to
 * MCMonitor.sendWithMetricsData. Putting a key twice keeps the later value.
 */
package com.meituan.doraemon.api.monitor;

import android.os.DeadObjectException;
import android.text.TextUtils;

import com.dianping.monitor.impl.MetricMonitor;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.APIEnviroment;
import com.meituan.doraemon.api.log.MCLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 指标数据
 */

public class MCMetricsData {

    private static final String TAG = "MCMetricsData";

    /**
     * Keyed by tag name, so setting a tag twice keeps only the last value.
     */
    private Map<String, String> mMetricsTags;
    private Map<String, List<Float>> mMetricsValues;
    private String mExtraInfo;

    /**
     * A new client for each record, built by MCMonitor.newMetricMonitorService with the app-wide
     * tags already added.
     */
    private MetricMonitor mMetricMonitor;

    static {
        b.a("dc943cdcb8f5edf50b5221eab18102b1");
    }

    private MCMetricsData() {
        mMetricsTags = new HashMap<>();
        mMetricsValues = new HashMap<>();

        mMetricMonitor = MCMonitor.newMetricMonitorService(APIEnviroment.getInstance().getAppContext());
    }

    /**
     * There is no pooling, so each record owns its maps and its monitor client.
     */
    public static MCMetricsData obtain() {
        return new MCMetricsData();
    }

    /**
     * bundle_name
     * @param miniApp   小程序名
     */
    public MCMetricsData setMiniAppKey(String miniApp) {
        // Example: a miniApp of "shop" gives the bundle_name "rn_mc_shop", and a null id gives
        // "rn_mc_null" because String.format prints null.
        mMetricsTags.put(MCMonitorTag.BUNDLE_NAME, String.format("rn_mc_%s", miniApp));

        return this;
    }

    public MCMetricsData setMiniAppVersion(String version) {
        // A null version is stored here but skipped when the record is sent.
        mMetricsTags.put(MCMonitorTag.BUNDLE_VERSION, version);

        return this;
    }

    public MCMetricsData addTag(String tagName, String tagValue) {
        // Null or empty tag names are ignored without a log, and null values are kept until send
        // drops them.
        if (!TextUtils.isEmpty(tagName)) {
            mMetricsTags.put(tagName, tagValue);
        }
        return this;
    }

    public MCMetricsData addTag(String tagName, boolean tagValue) {
        // The boolean becomes the text "true" or "false".
        addTag(tagName, tagValue + "");
        return this;
    }

    public MCMetricsData addValue(String metricName, int value) {
        if (!TextUtils.isEmpty(metricName)) {
            // The int is stored as a one-element list, so 1 becomes [1.0], replacing any earlier
            // list under the same name.
            mMetricsValues.put(metricName, Collections.singletonList((float) value));
        }
        return this;
    }

    public MCMetricsData addValues(String metricName, List<Float> values) {
        if (!TextUtils.isEmpty(metricName)) {
            // The caller's list is stored as given.
            mMetricsValues.put(metricName, values);
        }
        return this;
    }

    public MCMetricsData addExtra(String extra) {
        this.mExtraInfo = extra;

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

    /**
     * An empty value map is only logged and the record is still sent; a DeadObjectException from
     * the monitor is logged and not rethrown.
     */
    public void send() {
        if (mMetricsValues.isEmpty()) {
            MCLog.e(TAG, "You must call addValue() before send.");
        }

        try {
            MCMonitor.sendWithMetricsData(this);
        } catch (DeadObjectException e) {
            //FIXME:小程序运行时，进程挂掉了
            MCLog.codeLog(TAG, e);
        }
    }

    public MetricMonitor getMetricMonitor() {
        return mMetricMonitor;
    }

}
