package com.dianping.prenetwork;

import com.dianping.prenetwork.debug.DebugMonitor;

/**
 * The prefetch log: each step goes to PrefetchLog (Logan, and logcat in debug) and, in debug, to
 * the debug panel's log list; errors and exceptions go to PrefetchLog's error log.
 */
public class Logger {

    public static void log(String message) {
        PrefetchLog.i(message);
        DebugMonitor.getInstance().addLogEntry(message);
    }

    public static void logError(String message) {
        PrefetchLog.e(message);
    }

    public static void logError(Throwable throwable) {
        PrefetchLog.e(throwable);
    }

    public static void logException(Throwable throwable) {
        PrefetchLog.e(throwable);
    }
}
