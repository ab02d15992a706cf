/*
 * Decides whether a caller class name starts with one of four fixed package prefixes; a null or
 * empty name never matches.
 */
package com.dianping.codelog.Constants;

import com.meituan.android.paladin.b;

public class ConfigUtils{

    static {
        b.a("1f851ca2097780de30ad60d449b338d6");
    }

    public static boolean isValidOwnClass(String callerClassName) {
        boolean retStatus = false;

        if (callerClassName != null && !callerClassName.isEmpty()) {
            // This is a case-sensitive prefix test, and the trailing dot keeps out sibling
            // packages whose names merely begin the same way.
            if (callerClassName.startsWith("com.dianping.") ||
                callerClassName.startsWith("com.meituan.") ||
                callerClassName.startsWith("com.sankuai.") ||
                callerClassName.startsWith("com.google.zxing.")) {
                retStatus = true;
            }
        }
        return retStatus;
    }
}
