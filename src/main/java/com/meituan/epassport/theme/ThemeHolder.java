/*
 * Keeps one EPassportTheme in a public static field, null until assigned.
 */
package com.meituan.epassport.theme;

import com.meituan.android.paladin.b;

public class ThemeHolder {
    public static EPassportTheme theme;

    static {
        b.a("df9cb0cf542a1d8d65ef24f8eba71daa");
    }
}
