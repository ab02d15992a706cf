package com.sankuai.meituan.android.knb.util;

import com.meituan.android.common.babel.Babel;

import java.util.HashMap;
import java.util.Map;

/**
 * The container's counters: a count of KEY with its tags, as of a time (seconds), reported
 * through the app's log reporting.
 */
public class StatisticsUtil {

    public static void reportCount(long timestamp, String key, Map<String, Object> tags, long count) {
        Map<String, Object> options = new HashMap<>();
        if (tags != null) {
            options.putAll(tags);
        }
        options.put("timestamp", timestamp);
        Babel.log(key, String.valueOf(count), options);
    }
}
