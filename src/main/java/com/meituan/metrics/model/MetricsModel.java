package com.meituan.metrics.model;

import com.meituan.metrics.util.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public abstract class MetricsModel {

    /**
     * Which remote config asked for this record: 1 the first, 2 the second, 3 both, -1 none.
     */
    public int configFrom = -1;

    /**
     * When the record was made, wall-clock milliseconds.
     */
    public long ts = TimeUtil.currentTime();

    /**
     * Extra tags the caller sends along with the record.
     */
    public Map<String, Object> optionTags;

    public abstract String getEventType();

    public abstract String getLocalEventType();

    public abstract String getPageName();

    public abstract double getMetricValue();

    public abstract void convertToJson(JSONObject metric) throws JSONException;

    public boolean isValid() {
        return true;
    }
}
