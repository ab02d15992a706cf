/*
 * Forwards log text to NetworkLog and shares a day-precision date format.
 */
package com.dianping.live.live.utils;

import com.dianping.networklog.NetworkLog;

import java.text.SimpleDateFormat;

public class LogUtils2 {
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static void log(String log) {
        NetworkLog.write(log, 3);
    }
}
