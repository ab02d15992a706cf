/*
 * Small string checks and conversions: URL scheme test, digit check, tolerant long parsing and
 * removal of trailing newlines.
 */
package com.sankuai.xm.base.util;

import android.text.TextUtils;

import com.meituan.android.paladin.PaladinResources;

import java.text.DecimalFormat;

public class StringUtils2 {
    private static final DecimalFormat decimalFormat = new DecimalFormat("0.##");

    static {
        PaladinResources.register("b1988beb37814640fa1809ffaeda880b");
    }

    public static boolean isHttpUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("Http://") || url.startsWith("Https://"));
    }

    public static boolean isDigitsOnly(String value) {
        // An empty string returns true. Character.isDigit also accepts non-ASCII digits.
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isDigit(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static long parseLongOrDefault(String longString, long defaultValue) {
        try {
            // Null, non-numeric or out-of-range input all return defaultValue.
            return Long.valueOf(longString).longValue();
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static String trimTrailingNewlines(String msgTxt) {
        if (TextUtils.isEmpty(msgTxt)) {
            return msgTxt;
        }
        int i = msgTxt.length();
        char[] cb = msgTxt.toCharArray();
        // Walks back from the end over '\n' characters only. For example, "ab\n\n" stops at i = 2
        // and returns "ab", while "\r\n" endings keep their '\r'.
        while (i > 0 && cb[i - 1] == 10) {
            i--;
        }
        if (i < msgTxt.length()) {
            return msgTxt.substring(0, i);
        }
        return msgTxt;
    }
}
