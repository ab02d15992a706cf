package com.dianping.base.push.pushservice.log;

import com.dianping.networklog.NetworkLog;

/**
 * The push service's log report: lines for the push log, and a day's log uploaded when a push asks
 * for it (LogReportReceiver).
 */
public class LogReporter {

    public static void report(String info) {
        NetWorkLog.w(info);
    }

    /** Uploads the log of day (yyyy-MM-dd) under id; the line before it tells which push network asked. */
    public static void report(String day, String id, String networkType) {
        NetWorkLog.w("log report " + day + " via " + networkType);
        NetworkLog.upload(new String[]{day}, id);
    }
}
