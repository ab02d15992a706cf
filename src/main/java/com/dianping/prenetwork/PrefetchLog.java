/*
 * Routes prefetch log messages. Each message gets PREFIX and is echoed to Logcat only when
 * PrefetchManager's debugMode is on. Each message is also recorded in Logan for info or
 * NovaCodeLog for errors.
 */
package com.dianping.prenetwork;

import android.util.Log;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.networklog.Logan;
import com.meituan.android.paladin.b;

public class PrefetchLog {

    public static final String TAG = "PrefetchLog";
    public static final String PREFIX = "GCPN - ";

    static {
        b.a("a4d5c8acd307a14a2286da8029d40955");
    }

    public static boolean isDebug() {
        return PrefetchManager.getInstance().debugMode;
    }

    /**
     * Information logs
     */
    public static void i(String message) {
        message = PREFIX + message;
        if (isDebug())
            Log.i(TAG, message);
        // Sent to Logan whether or not debug mode is on.
        Logan.w(message, 2);
    }

    /**
     * Error logs
     */
    public static void e(String message) {
        message = PREFIX + message;
        if (isDebug())
            Log.e(TAG, message);
        NovaCodeLog.e(PrefetchLog.class, TAG, message);
    }

    /**
     * Error logs by Throwable
     */
    public static void e(Throwable throwable) {
        // A fixed placeholder message is used when throwable is null, and the stack trace is
        // printed only in debug mode.
        String msg = "\u7a7a";
        if (throwable != null) {
            msg = throwable.getMessage();
        }
        NovaCodeLog.e(PrefetchLog.class, TAG, String.format("%sthrowable:%s ", PrefetchLog.PREFIX, msg));
        if (throwable != null && isDebug()) {
            throwable.printStackTrace();
        }
    }
}
