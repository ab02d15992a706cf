/*
 * Holds one page's memory reading for reporting: setPss fills in the PSS and setMemoryInfo the
 * breakdown. convertToJson then writes one metrics entry per filled part, each with the page name
 * and max heap as tags and the record's ts. A record with neither part positive is not valid and
 * writes an empty metrics array.
 */
package com.meituan.metrics.sampler.memory;

import com.meituan.metrics.model.MetricsModel;
import com.meituan.metrics.util.MetricsJSONHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page's memory: its latest PSS in bytes, and its detailed memory breakdown in KB (-1 where a
 * value could not be read).
 */
public class MemoryRecord extends MetricsModel {

    private final String pageName;
    private final int maxHeapKb;
    /**
     * Starts at 0 rather than -1, so no PSS entry is written until setPss gives a positive value.
     */
    private long pss;
    private long totalPss = -1;
    private long javaHeap = -1;
    private long nativeHeap = -1;
    private long code = -1;
    private long stack = -1;
    private long graphics = -1;
    private long usedMemory = -1;

    public MemoryRecord(String pageName, int maxHeapKb) {
        this.pageName = pageName;
        this.maxHeapKb = maxHeapKb;
    }

    public void setPss(long pss) {
        this.pss = pss;
    }

    public void setMemoryInfo(long totalPss, long javaHeap, long nativeHeap, long code, long stack, long graphics,
                              long usedMemory) {
        this.totalPss = totalPss;
        this.javaHeap = javaHeap;
        this.nativeHeap = nativeHeap;
        this.code = code;
        this.stack = stack;
        this.graphics = graphics;
        this.usedMemory = usedMemory;
    }

    /**
     * The PSS in bytes.
     */
    public double getMemoryValue() {
        return pss;
    }

    @Override
    public String getEventType() {
        return "mobile.memory.pss";
    }

    @Override
    public String getLocalEventType() {
        return "mobile.memory.v2";
    }

    @Override
    public String getPageName() {
        return pageName;
    }

    @Override
    public double getMetricValue() {
        // The total PSS in KB, not the byte PSS of getMemoryValue; it stays -1 until setMemoryInfo
        // runs.
        return totalPss;
    }

    @Override
    public boolean isValid() {
        // E.g. pss 0 with totalPss -1 is invalid, and either reading above 0 makes the record
        // valid.
        return pss > 0 || totalPss > 0;
    }

    @Override
    public void convertToJson(JSONObject metric) throws JSONException {
        JSONObject tags = new JSONObject();
        tags.put("pageName", pageName);
        tags.put("maxHeap", maxHeapKb);
        JSONArray metrics = new JSONArray();
        // E.g. pss 52428800 with no breakdown writes the single entry mobile.memory.pss with value
        // "52428800".
        if (pss > 0) {
            metrics.put(MetricsJSONHelper.buildMetric(getEventType(), String.valueOf(pss), tags, ts));
        }
        // Only totalPss gates the seven breakdown entries, and a part that could not be read still
        // goes out as "-1".
        if (totalPss > 0) {
            metrics.put(MetricsJSONHelper.buildMetric("mobile.memory.total", String.valueOf(totalPss), tags, ts));
            metrics.put(MetricsJSONHelper.buildMetric("mobile.memory.java", String.valueOf(javaHeap), tags, ts));
            metrics.put(MetricsJSONHelper.buildMetric("mobile.memory.native", String.valueOf(nativeHeap), tags, ts));
            metrics.put(MetricsJSONHelper.buildMetric("mobile.memory.code", String.valueOf(code), tags, ts));
            metrics.put(MetricsJSONHelper.buildMetric("mobile.memory.stack", String.valueOf(stack), tags, ts));
            metrics.put(MetricsJSONHelper.buildMetric("mobile.memory.graphics", String.valueOf(graphics), tags, ts));
            metrics.put(MetricsJSONHelper.buildMetric("mobile.memory.used", String.valueOf(usedMemory), tags, ts));
        }
        metric.put("metrics", metrics);
    }
}
