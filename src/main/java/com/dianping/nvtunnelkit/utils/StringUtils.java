/*
 * Null-safe emptiness checks, where null and a zero-length string both count as empty.
 */
package com.dianping.nvtunnelkit.utils;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
