/*
 * Emptiness check that accepts null: true for null or a zero-length string, false otherwise,
 * including whitespace-only text.
 */
package com.meituan.android.mss.utils;

import com.meituan.android.paladin.PaladinResources;

public class StringUtils2 {

    static {
        PaladinResources.register("5215bada29a5574ed8d5a9ce1c23be07");
    }

    public static boolean isEmpty(String str) {
        return null == str || str.length() == 0;
    }
}
