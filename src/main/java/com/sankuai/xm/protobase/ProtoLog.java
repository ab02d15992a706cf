/*
 * Static helpers that forward protocol log messages to MLog at info, error or debug level under
 * one fixed tag.
 */
package com.sankuai.xm.protobase;

import com.sankuai.xm.base.util.MLog;

public class ProtoLog {

    public static void log(String content) {
        MLog.i("meituan", content);
    }

    public static void error(String content) {
        MLog.e("meituan", content);
    }

    public static void debug(String content) {
        MLog.d("meituan", content);
    }
}
