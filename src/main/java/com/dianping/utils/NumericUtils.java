/*
 * A non-instantiable holder for a digits-only string check.
 */
package com.dianping.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumericUtils {
    static {
        com.meituan.android.paladin.b.a("aaeb64c1397d7393b3cd917b234a8a1e");
    }

    private NumericUtils() {

    }

    /**
     * True when the whole string is ASCII digits 0-9. The * also lets an empty string pass, and a
     * null key throws.
     */
    public static boolean isDigits(String key) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(key);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }
}
