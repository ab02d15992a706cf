/*
 * Holds one logged event (a key, a parameter map and its creation time) and turns it into the JSON
 * line written to the log file, shaped like {"nm":key,"val":{...},"ts":millis}.
 */
package com.sankuai.xm.login.logrep;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportEvent {
    private String logKey;
    /**
     * Stored as the caller's map without a copy, so updateLogValue() and finalize() change that
     * same map.
     */
    private Map<String, Object> logValue;
    private long ts;

    public ReportEvent(String key, Map<String, Object> value) {
        this.logKey = key;
        this.logValue = value;
        ts = System.currentTimeMillis();
    }

    public long getStamp() {
        return ts;
    }

    public void updateLogValue(String key, String value) {
        if (logValue != null) {
            logValue.put(key, value);
        }
    }

    @Override
    public String toString() {
        JSONObject param = getJsonObject();
        return param != null ? param.toString() : "";
    }

    /**
     * "val" is left out when the map is null or empty; a JSONException yields null, and toString()
     * then returns an empty string.
     */
    public JSONObject getJsonObject() {
        JSONObject param;
        try {
            param = new JSONObject();
            param.put(EventKey.NM, logKey);
            JSONObject value = new JSONObject();

            if (logValue != null && !logValue.isEmpty()) {
                for (Map.Entry<String, Object> obj : logValue.entrySet()) {
                    value.put(obj.getKey(), obj.getValue());
                }
                param.put(EventKey.VAL, value);
            }
            param.put(EventKey.TS, ts);
        } catch (JSONException e) {
            e.printStackTrace();
            param = null;
        }

        return param;
    }



    @Override
    protected void finalize() throws Throwable {
        if (logValue != null) {
            logValue.clear();
        }
        super.finalize();
    }




    private class EventKey {
        final static String VAL = "val";
        final static String NM = "nm";
        final static String TS = "ts";
    }
}
