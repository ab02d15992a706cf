package com.dianping.base.push.pushservice.log;

import com.dianping.networklog.NetworkLog;

/**
 * The push service's lines in the app's network log, under the push log type (6).
 */
public class NetWorkLog {

    public static void w(String text) {
        NetworkLog.write(text, 6);
    }
}
