/*
 * Null-tolerant text checks: emptiness and character-by-character equality of any two
 * CharSequences.
 */
package com.sankuai.xm.base.util;

import com.meituan.android.paladin.PaladinResources;

public class TextHelper {
    static {
        PaladinResources.register("4a1bc5866b0b9e19ddbe19ec4c50d00c");
    }

    public static boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }

    public static boolean contentEquals(CharSequence cs1, CharSequence cs2) {
        // Catches the same instance, including both arguments null.
        if (cs1 == cs2) {
            return true;
        }
        if (cs1 == null || cs2 == null) {
            return false;
        }
        int length = cs1.length();
        if (length != cs2.length()) {
            return false;
        }
        if ((cs1 instanceof String) && (cs2 instanceof String)) {
            // Two Strings use String.equals. Mixed types, such as "abc" and a StringBuilder
            // holding "abc", are compared one char at a time and are equal.
            return cs1.equals(cs2);
        }
        for (int i = 0; i < length; i++) {
            if (cs1.charAt(i) != cs2.charAt(i)) {
                return false;
            }
        }
        return true;
    }
}
