/*
 * Reports whether a string holds only characters below U+FFFF, counting any supplementary
 * character as an emoji. Null or empty input counts as having none.
 */
package com.meituan.epassport.utils;

public class EmojiFilter {

    static {
        com.meituan.android.paladin.b.a("1d6d1178cc8cd20bf7c312b23ccf033a");
    }

    //判断是否有emoji表情
    public static boolean containsNoEmoji(String str) {
        if (str == null || str.length() == 0) {
            return true;
        }
        String filtered = stripEmoji(str);
        return str.equals(filtered);
    }

    //过滤emoji
    private static String stripEmoji(String str) {
        StringBuilder sb = new StringBuilder(str.length());
        int length = str.length();
        for (int i = 0; i < length; i++) {
            int codePoint = str.codePointAt(i);
            // A supplementary character spans two chars, so the extra increment skips its low
            // surrogate. For a letter followed by one such character, only the letter is kept, and
            // containsNoEmoji then returns false.
            if (codePoint < 0xffff) {
                //保留非emoji码点范围的字符
                sb.appendCodePoint(codePoint);
            } else {
                i++;
            }
        }
        return sb.toString();
    }

}
