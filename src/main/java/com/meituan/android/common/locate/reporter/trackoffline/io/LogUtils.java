/*
 * Package-local shortcuts that forward debug messages and throwables to the shared locate
 * LogUtils.
 */
package com.meituan.android.common.locate.reporter.trackoffline.io;

class LogUtils {

    static void d(String msg) {
        com.meituan.android.common.locate.util.LogUtils.d(msg);
    }

    static void log(Throwable t) {
        com.meituan.android.common.locate.util.LogUtils.log(t);
    }
}
