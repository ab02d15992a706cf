package com.sankuai.xm.pub;

import com.sankuai.xm.base.util.MLog;

/**
 * The public-account module's log, under one tag.
 */
public class PubLog {
    static private final String TAG = "pubsdk";

    static public void log(String msg) {
        MLog.i(TAG, msg);
    }

    static public void error(String msg) {
        MLog.e(TAG, msg);
    }
}
