package com.sankuai.common.utils;

/**
 * Stand-in for the maker's common utils library (absent here), under the short name its callers
 * use: a number read from text, with a fallback for text that is no number.
 */
public final class g {
    private g() {
    }

    public static double a(String text, double fallback) {
        if (text == null) {
            return fallback;
        }
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
