/*
 * Maps null to the empty string; any other string is returned unchanged.
 */
package com.meituan.android.mrn.utils;

import com.meituan.android.paladin.b;

public final class StringUtils {
    static {
        b.a("9ad09fc2bdf53ed380f2439943ba425a");
    }

    public static String getSafeString(String s) {
        return s == null ? "" : s;
    }
}
