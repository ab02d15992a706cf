package com.meituan.android.common.dfingerprint.collection.utils;

/**
 * Makes a collected value fit the fingerprint's key=value&... form.
 */
public class StringUtils {

    /**
     * A missing or empty value becomes "unknown"; '=' and '&' are taken out of the rest.
     */
    public static String change(String value) {
        if (value == null || value.isEmpty()) {
            return "unknown";
        }
        return value.replace("=", "").replace("&", "");
    }
}
