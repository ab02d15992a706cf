/*
 * String helpers; maskTail hides up to four characters just before the last four.
 */
package com.dianping.utils;

import android.text.TextUtils;

public class StringUtils2 {
    private static String errorViewTag="error_view_tag";

    static {
        com.meituan.android.paladin.b.a("71d356175c3fb412e5051276b4a69399");
    }

    public static boolean isNotEmpty(String string) {
        return !TextUtils.isEmpty(string);
    }

    public static String maskTail(String string) {
        String newStr = "";
        // Null or empty input yields "--", and strings of four or fewer characters return
        // unchanged.
        if (string == null || string.length() == 0) {
            return "--";
        }
        if (string.length() > 4) {
            int strLength = string.length();
            //只保留后四位数字
            int maskLength = strLength - 4;
            //最多只有四个*，更前面的字符原样保留
            if (maskLength > 4)
                maskLength = 4;
            // Example: length 10 gives maskLength 4 and omitLength 2, so "1234567890" becomes
            // "12****7890"; length 6 gives "**3456".
            int omitLength = strLength - maskLength - 4;
            if (omitLength > 0) {
                newStr = newStr + string.substring(0, omitLength);
            }
            for (int i = 0; i < maskLength; i++)
                newStr = newStr + "*";
            newStr = newStr + string.substring(strLength - 4);
            return newStr;
        } else {
            return string;
        }
    }
}
