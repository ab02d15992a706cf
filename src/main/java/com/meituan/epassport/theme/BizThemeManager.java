/*
 * Holds one process-wide, publicly writable EPassportTheme in a static field.
 */
package com.meituan.epassport.theme;

import com.meituan.android.paladin.b;

public class BizThemeManager {
    public static EPassportTheme THEME;

    static {
        b.a("df9cb0cf542a1d8d65ef24f8eba71daa");
    }

}
