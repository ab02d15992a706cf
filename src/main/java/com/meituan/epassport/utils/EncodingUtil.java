/*
 * Checks whether a string holds no supplementary characters (code points above the Basic
 * Multilingual Plane) by rebuilding it without them and comparing the copy with the input.
 */
package com.meituan.epassport.utils;

import com.meituan.android.paladin.b;

public class EncodingUtil {
    static {
        b.a("1d6d1178cc8cd20bf7c312b23ccf033a");
    }

    /**
     * 检测字符串是否不含四字节（utf8mb4）字符
     */
    public static boolean validateUtf8(String originalText) {
        // A null or empty string is reported as valid.
        if (originalText == null || originalText.length() == 0) return true;

        return originalText.equals(filterUtf8mb4(originalText));
    }

    private static String filterUtf8mb4(String content) {
        StringBuilder contentBuilder = new StringBuilder(content.length());
        for (int i = 0; i < content.length(); i++) {
            int codePoint = content.codePointAt(i);
            // A code point of 65535 or more is dropped, and the extra i++ steps over its low
            // surrogate so the pair is consumed together. For example, "a😀" (length 3) becomes
            // "a", so validateUtf8 returns false.
            if (codePoint < 65535) {
                contentBuilder.appendCodePoint(codePoint);
            } else {
                i++;
            }
        }
        return contentBuilder.toString();
    }
}
