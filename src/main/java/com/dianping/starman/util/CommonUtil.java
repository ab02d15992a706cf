/*
 * Small static helpers for the clock, for directories, and for reading the first value of a
 * response header.
 */
package com.dianping.starman.util;

import com.meituan.android.paladin.PaladinResources;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CommonUtil {
    static {
        PaladinResources.record("3f0262b31cdad98aacfbf3fce556fc95");
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * mkdirs also creates missing parents. An existing directory is left as it is.
     */
    public static void ensureDirectory(String path) {
        File f = new File(path);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    /**
     * Returns 0 when headers is null, the key is missing or empty, or the first value is not a
     * number. For example, "512" gives 512 and "12abc" gives 0.
     */
    public static long getLongHeader(Map<String, List<String>> headers, String key) {
        if (headers == null) {
            return 0;
        }
        long res = 0;
        List<String> headerValues = headers.get(key);
        if (headerValues != null && !headerValues.isEmpty()) {
            try {
                res = Long.valueOf(headerValues.get(0));
            } catch (Exception ignored) {
            }
        }
        return res;
    }

    /**
     * Returns null in the same cases; otherwise returns the first value unparsed.
     */
    public static String getStringHeader(Map<String, List<String>> headers,
                                                 String key) {
        if (headers == null) {
            return null;
        }
        String res = null;
        List<String> headerValues = headers.get(key);
        if (headerValues != null && !headerValues.isEmpty()) {
            res = headerValues.get(0);
        }
        return res;
    }

    /**
     * Uses the legacy Date(String) parser, which throws IllegalArgumentException on text it cannot
     * read instead of returning a default.
     */
    public static long parseDateToMillis(String dateStr) {
        return new Date(dateStr).getTime();
    }
}
