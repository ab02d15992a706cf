/*
 * Static helpers that forward messages to MLog at info, error or debug level under one fixed tag.
 */
package com.sankuai.xm.uinfo.util;

import com.sankuai.xm.base.util.MLog;

public class UInfoLog {
    static private final String TAG = "demo_uinfosdk";

    static public void log(String msg) {
        MLog.i(TAG, msg);
    }

    static public void error(String msg) {
        MLog.e(TAG, msg);
    }

    static public void debug(String msg) {
        MLog.d(TAG, msg);
    }
}
