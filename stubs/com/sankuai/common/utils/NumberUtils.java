package com.sankuai.common.utils;

/**
 * Stand-in for the maker's common utils library (absent here): numbers read from text, with a
 * fallback for text that is no number.
 */
public final class NumberUtils {
    private NumberUtils() {
    }

    public static long parseLong(String text, long fallback) {
        if (text == null) {
            return fallback;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
