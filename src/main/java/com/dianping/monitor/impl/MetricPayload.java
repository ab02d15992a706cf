/*
 * Holds one metric's values and turns them into a compact JSON string with one-letter keys "a" to
 * "r". toJson writes every field, and it converts the two map fields through mapToJson only when
 * they are non-null. Map entries with a null key or value are dropped. Any exception while
 * building the object is printed and leaves the result empty.
 */
package com.dianping.monitor.impl;

import java.util.HashMap;
import java.util.Map;

import com.meituan.android.paladin.PaladinResources;

import org.json.JSONObject;

class MetricPayload {

    String key;
    String type;
    String label;
    String source;
    HashMap<String, String> extras;
    int minValue;
    int maxValue;
    int sum;
    int count;
    HashMap<String, String> tags;
    int lastValue;
    int sampleSize;
    int duration;

    String network;
    String deviceId;
    String osVersion;
    String appVersion;
    String sessionId;

    static {
        PaladinResources.record("e98dd0067ad95cc6e75f3646285f264c");
    }

    /**
     * The builder is appended only after the whole object is built, so an exception at any earlier
     * step makes this return an empty string.
     */
    public static String toJson(MetricPayload metricPayload) {
        StringBuilder builder = new StringBuilder();
        try {
            JSONObject object = new JSONObject();
            // With org.json, putting a null value removes the key, so any null string field is
            // missing from the output rather than written as null.
            object.put("a", metricPayload.key);
            object.put("b", metricPayload.type);
            object.put("c", metricPayload.label);
            object.put("d", metricPayload.source);
            // A null map leaves out "e" entirely, while an empty map is written as an empty
            // object.
            if (metricPayload.extras != null) {
                object.put("e", mapToJson(metricPayload.extras));
            }
            // Primitive int fields are always written, with 0 when never set.
            object.put("f", metricPayload.minValue);
            object.put("g", metricPayload.maxValue);
            object.put("h", metricPayload.sum);
            object.put("i", metricPayload.count);
            if (metricPayload.tags != null) {
                object.put("j", mapToJson(metricPayload.tags));
            }
            object.put("k", metricPayload.lastValue);
            object.put("l", metricPayload.sampleSize);
            object.put("m", metricPayload.duration);

            object.put("n", metricPayload.network);
            object.put("o", metricPayload.deviceId);
            object.put("p", metricPayload.osVersion);
            object.put("q", metricPayload.appVersion);
            object.put("r", metricPayload.sessionId);

            builder.append(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return builder.toString();
    }

    private static JSONObject mapToJson(Map<String, String> map) {
        JSONObject object = new JSONObject();
        // A null or empty map yields an empty JSONObject.
        if (map != null && !map.isEmpty()) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    // Catching per entry means a failed put skips only that entry and keeps the
                    // rest.
                    try {
                        object.put(entry.getKey(), entry.getValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return object;
    }
}
