/*
 * Turns one speed meter cost into a single metrics entry named mobile.speed. followed by the tag.
 * Its tags carry the type, the task id as pageName, each tag cost and the caller's option tags,
 * and raw, when set, goes alongside as its own field.
 */
package com.meituan.metrics.speedmeter;

import com.meituan.metrics.model.MetricsModel;
import com.meituan.metrics.util.MetricsJSONHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * One cost of a speed meter: the total or one tag's, in milliseconds, and in tags mode the cost
 * of every tag with it.
 */
public class SpeedMeterRecord extends MetricsModel {

    private final String tag;
    private final long cost;
    /**
     * The caller's map is kept and not copied, so changes made to it before convertToJson appear
     * in the tags.
     */
    private final Map<String, Long> tagCosts;
    private final int type;
    private final String meterTaskId;
    public String raw;

    public SpeedMeterRecord(String tag, long cost, int type, String meterTaskId) {
        this(tag, cost, null, type, meterTaskId);
    }

    public SpeedMeterRecord(String tag, long cost, int type, String meterTaskId, int configFrom) {
        this(tag, cost, null, type, meterTaskId);
        // Set after the delegated constructor runs, replacing the default of -1.
        this.configFrom = configFrom;
    }

    public SpeedMeterRecord(String tag, long cost, Map<String, Long> tagCosts, int type, String meterTaskId) {
        this.tag = tag;
        this.cost = cost;
        this.tagCosts = tagCosts;
        this.type = type;
        this.meterTaskId = meterTaskId;
    }

    @Override
    public String getEventType() {
        return "mobile.speed." + tag;
    }

    @Override
    public String getLocalEventType() {
        return getEventType();
    }

    @Override
    public String getPageName() {
        return meterTaskId;
    }

    @Override
    public double getMetricValue() {
        return cost;
    }

    @Override
    public void convertToJson(JSONObject metric) throws JSONException {
        JSONObject tags = new JSONObject();
        tags.put("type", type);
        if (meterTaskId != null) {
            tags.put("pageName", meterTaskId);
        }
        // Tags are written in the order type, pageName, tag costs, option tags, and a later key
        // replaces an earlier one, so an option tag named type overrides the type.
        if (tagCosts != null) {
            for (Map.Entry<String, Long> entry : tagCosts.entrySet()) {
                tags.put(entry.getKey(), entry.getValue());
            }
        }
        if (optionTags != null) {
            for (Map.Entry<String, Object> entry : optionTags.entrySet()) {
                tags.put(entry.getKey(), entry.getValue());
            }
        }
        JSONArray metrics = new JSONArray();
        // E.g. tag launch with cost 1200 gives metricName mobile.speed.launch and metricValue
        // "1200".
        metrics.put(MetricsJSONHelper.buildMetric(getEventType(), String.valueOf(cost), tags, ts));
        metric.put("metrics", metrics);
        if (raw != null) {
            metric.put("raw", raw);
        }
    }
}
