/*
 * Thin wrappers that forward messages to MLog at the matching level, all under one fixed tag so
 * this module's log lines can be filtered together.
 */
package com.sankuai.xm.ui.util;

import com.sankuai.xm.base.util.MLog;

public class ProtoLog {

    public static void i(String msg) {
        MLog.i("meituan.uisdk", msg);
    }

    public static void e(String msg) {
        MLog.e("meituan.uisdk", msg);
    }

    public static void d(String msg) {
        MLog.d("meituan.uisdk", msg);
    }

    public static void w(String msg) {
        MLog.w("meituan.uisdk", msg);
    }

    public static void v(String msg) {
        MLog.v("meituan.uisdk", msg);
    }
}
