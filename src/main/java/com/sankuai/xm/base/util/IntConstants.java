/*
 * Holds a single boxed Integer constant, assigned in the static initializer.
 */
package com.sankuai.xm.base.util;

public final class IntConstants {

    public static final Integer code;

    static {
        com.meituan.android.paladin.b.a("3a834c308e49674696f946ef18e17cf0");
        code = 4011213;
    }

}
