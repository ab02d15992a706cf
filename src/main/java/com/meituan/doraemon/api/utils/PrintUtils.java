package com.meituan.doraemon.api.utils;

import java.util.Map;

/**
 * Text forms of values for the logs.
 */
public final class PrintUtils {
    private PrintUtils() {
    }

    /** One "key = value" line per entry; an empty string for a null or empty map. */
    public static String map2Str(Map<String, ?> map) {
        StringBuilder builder = new StringBuilder();
        if (map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                builder.append(entry.getKey()).append(" = ").append(entry.getValue()).append("\n");
            }
        }
        return builder.toString();
    }
}
