/*
 * Defines two integer type codes, zero and one; it holds no logic.
 */
package com.dianping.babel;

import com.meituan.android.paladin.b;

public class Constant {
    static {
        b.a("3974dde5f9e7bd4550a0b08e64a83336");
    }
    public static final int TYPE_MAPI = 0;
    public static final int TYPE_JSON = 1;
}
