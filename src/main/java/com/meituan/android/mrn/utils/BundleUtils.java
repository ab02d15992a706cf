package com.meituan.android.mrn.utils;

import android.text.TextUtils;

/**
 * Bundle version rules shared by the updater, the page delegates and the background worker.
 */
public final class BundleUtils {

    private BundleUtils() {
    }

    /**
     * Compares dotted versions part by part as numbers ("1.10.0" is after "1.9.2"); a missing part
     * or one that is no number counts as 0. Negative, zero or positive as a is before, equal to or
     * after b.
     */
    public static int compareBundleVersion(String a, String b) {
        String[] left = TextUtils.isEmpty(a) ? new String[0] : a.split("\\.");
        String[] right = TextUtils.isEmpty(b) ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            long l = i < left.length ? parsePart(left[i]) : 0;
            long r = i < right.length ? parsePart(right[i]) : 0;
            if (l != r) {
                return l < r ? -1 : 1;
            }
        }
        return 0;
    }

    private static long parsePart(String part) {
        try {
            return Long.parseLong(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
