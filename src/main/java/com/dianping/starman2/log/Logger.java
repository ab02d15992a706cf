/*
 * Logging front end: in debug mode each message also goes to logcat under "prefix/tag", and it is
 * always forwarded to NovaCodeLog with only the prefix.
 */
package com.dianping.starman2.log;

import android.util.Log;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.starman2.GlobalConfig;

public class Logger {

    static {
        com.meituan.android.paladin.b.a("507a243f5e9f36694351cfad889c6e3d");
    }

    public static void info(Class clazz, String tag, String prefix, String msg) {
        if (GlobalConfig.debugMode) {
            Log.i(prefix + "/" + tag, msg);
        }
        NovaCodeLog.i(clazz, prefix, msg);
    }

    public static void error(Class clazz, String tag, String prefix, String msg) {
        if (GlobalConfig.debugMode) {
            Log.e(prefix + "/" + tag, msg);
        }
        NovaCodeLog.e(clazz, prefix, msg);
    }

}
