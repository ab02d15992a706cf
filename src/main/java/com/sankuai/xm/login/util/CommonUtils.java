/*
 * Small string helpers for null handling, phone and digit checks, and whitespace removal.
 */
package com.sankuai.xm.login.util;

public class CommonUtils {
    public static String convertEmptyIfNull(String src) {
        return src == null ? "" : src;
    }

    /**
     * Checks only that the length is 11 and the first character is "1". The input must not be
     * null.
     */
    public static boolean isValidMobilePhone(String mobile) {
        boolean ret = false;
        if (mobile.length() == 11 && mobile.startsWith("1")) {
            ret = true;
        }
        return ret;
    }

    /**
     * True only for one or more ASCII digits: "007" passes, while "" and "-1" fail.
     */
    public static boolean isAbsoluteNumber(String str) {
        boolean result = str.matches("[0-9]+");
        return result;
    }

    // 去除所有空白字符
    public static String trimSpace(String srcStr) {
        return srcStr.replaceAll("\\s*", "");
    }
}
