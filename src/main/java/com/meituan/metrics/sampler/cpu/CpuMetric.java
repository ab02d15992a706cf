/*
 * Accumulates CPU usage samples for one page into a running average and a maximum, and writes both
 * as two metrics under one page tag when serialized to JSON. CpuSampler creates one per sampled
 * page, feeds it readings, then hands it to the report cache.
 */
package com.meituan.metrics.sampler.cpu;

import com.meituan.metrics.sampler.AbstractSampler;
import com.meituan.metrics.util.MetricsJSONHelper;
import com.meituan.android.paladin.PaladinResources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CpuMetric extends AbstractSampler {

    private final String pageName;
    private double average;
    private int sampleCount;
    private double max;

    static {
        PaladinResources.register("0d121ed1c7149047aa5362ab5a04a4fa");
    }

    CpuMetric(String pageName) {
        this.pageName = pageName;
    }

    // Running average plus the highest sample seen so far
    void addSample(double sample) {
        // Rebuilds the previous sum from average times count, so no total is stored; e.g. average
        // 10 over 2 samples plus a sample of 40 gives (20 + 40) / 3 = 20.
        average = (average * sampleCount + sample) / (sampleCount + 1);
        // max starts at 0, so it stays 0 unless some sample is positive.
        if (max < sample) {
            max = sample;
        }
        ++sampleCount;
    }

    public double getMax() {
        return max;
    }

    @Override
    public String getPageName() {
        return pageName;
    }

    @Override
    public double getMetricValue() {
        return average;
    }

    @Override
    public void convertToJson(JSONObject metric) throws JSONException {
        JSONArray metricsArray = new JSONArray();
        JSONObject pageJson = new JSONObject();
        pageJson.put("pageName", pageName);
        metricsArray.put(MetricsJSONHelper.buildMetric("mobile.cpu.avg", decimalFormat.format(average), pageJson, ts));
        metricsArray.put(MetricsJSONHelper.buildMetric("mobile.cpu.max", decimalFormat.format(max), pageJson, ts));
        metric.put("metrics", metricsArray);
    }

    public String getAvgEventType() {
        return "mobile.cpu.avg";
    }

    @Override
    public String getLocalEventType() {
        return "mobile.cpu.v2";
    }
}
