package com.dianping.networklog;

import org.json.JSONObject;

import java.util.Map;

/**
 * Times and field maps for Logan's log lines.
 */
class LoganUtils {

    private static long previousTime;

    /** Now, in milliseconds. */
    static long getTime() {
        return System.currentTimeMillis();
    }

    /** The time of the line written before this one (0 for the first). */
    static synchronized long getPreviousTime() {
        long previous = previousTime;
        previousTime = System.currentTimeMillis();
        return previous;
    }

    /** The fields as a JSON object, or null for none. */
    static JSONObject toJson(Map<String, String> fields) {
        if (fields == null || fields.isEmpty()) {
            return null;
        }
        return new JSONObject(fields);
    }
}
