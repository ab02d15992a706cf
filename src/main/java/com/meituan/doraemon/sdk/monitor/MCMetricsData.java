/*
 * Collects tags, float-list values and an extra string for one metric report through chained
 * setters. send then passes the object to MCMonitor.sendWithMetricsData, which copies these onto
 * the MetricMonitor built in the constructor. obtain returns a new instance on each call, so the
 * data of one report never reaches another.
 */
package com.meituan.doraemon.sdk.monitor;

import android.text.TextUtils;

import com.dianping.monitor.impl.MetricMonitor;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.sdk.MCEnviroment;
import com.meituan.doraemon.sdk.utils.CommonUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 监控数据自定义数据容器.
 */
public class MCMetricsData {

    private static final String TAG = "MCMetricsData";

    static {
        b.a("dde6410ced89add1afddf9f0fe3c6487");
    }

    private Map<String, String> mMetricsTags;
    private Map<String, List<Float>> mMetricsValues;
    private String mExtraInfo;
    private MetricMonitor mMetricMonitor;

    private MCMetricsData() {
        mMetricsTags = new HashMap<>();
        mMetricsValues = new HashMap<>();
        // Each instance creates its own MetricMonitor, which already carries the common tags set
        // in MCMonitor.newMetricMonitorService.
        mMetricMonitor = MCMonitor.newMetricMonitorService(MCEnviroment.getAppContext());
    }

    /**
     * 获取MCMetricsData实例.
     */
    public static MCMetricsData obtain() {
        return new MCMetricsData();
    }

    /**
     * 添加小程序Key自动转换成对应的小程序名字.
     *
     * @param key 小程序key
     */
    public MCMetricsData setMiniAppKey(String key) {
        // The raw key is converted with CommonUtils.convertToBundleName before it is stored as the
        // bundle_name tag.
        mMetricsTags.put("bundle_name", CommonUtils.convertToBundleName(key));
        return this;
    }

    /**
     * 添加小程序版本号.
     *
     * @param version 小程序版本号
     */
    public MCMetricsData setMiniAppVersion(String version) {
        mMetricsTags.put("bundle_version", version);
        return this;
    }

    /**
     * 添加自定义维度.
     *
     * @param key   维度Key
     * @param value 维度值
     */
    public MCMetricsData addTag(String key, String value) {
        if (!TextUtils.isEmpty(key)) {
            // Empty or null keys are dropped without notice, and a repeated key overwrites the
            // earlier value.
            mMetricsTags.put(key, value);
        }
        return this;
    }

    /**
     * 添加自定义指标.
     *
     * @param key   指标Key
     * @param value 指标值
     */
    public MCMetricsData addValue(String key, int value) {
        if (!TextUtils.isEmpty(key)) {
            // The int is widened into a one-element list so that single values and arrays share
            // one map type; for example, addValue("x", 5) stores [5.0].
            mMetricsValues.put(key, Collections.singletonList((float) value));
        }
        return this;
    }

    /**
     * 添加自定义指标数组.
     *
     * @param key    指标Key
     * @param values 指标值
     */
    public MCMetricsData addValues(String key, List<Float> values) {
        if (!TextUtils.isEmpty(key)) {
            mMetricsValues.put(key, values);
        }
        return this;
    }

    /**
     * 添加自定义额外信息.
     */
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

    /**
     * 发送监控
     */
    public void send() {
        // An empty value map only logs an error, and the data is still sent.
        if (mMetricsValues.isEmpty()) {
            MCLog.e(TAG, "You must call addValue() before send.");
        }
        MCMonitor.sendWithMetricsData(this);
    }

    public MetricMonitor getMetricMonitor() {
        return mMetricMonitor;
    }
}
