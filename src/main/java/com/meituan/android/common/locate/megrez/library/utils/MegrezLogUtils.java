/*
 * Front door for debug logging. When enabled, d sends each message to logcat, to FileLogUtils for
 * the file, and to an optional handler; log routes a throwable's stack trace through d.
 */
package com.meituan.android.common.locate.megrez.library.utils;

import android.util.Log;

import com.meituan.android.paladin.b;

public class MegrezLogUtils {

    private static final String TAG = "MegrezLogUtils ";
    private static LogHandler sLogHandler = null;
    private static boolean isLogEnable = false;

    static {
        b.a("6d4e956564effdee3074af6e3c87f3f6");
    }

    /**
     * Also switches FileLogUtils, so both flags stay in step.
     */
    public static void setLogEnable(boolean isEnable) {
        isLogEnable = isEnable;
        FileLogUtils.setLogEnabled(isEnable);
    }

    public static boolean isLogEnable() {
        return isLogEnable;
    }

    public static void d(String msg) {
        if (!isLogEnable) {
            return;
        }

        Log.d(TAG, msg);
        FileLogUtils.d(msg);
        if (sLogHandler != null) {
            // Called synchronously on the caller's thread, unlike the file write, which is queued.
            sLogHandler.onGotNewLog(msg);
        }
    }

    public static void log(Throwable throwable) {
        d(Log.getStackTraceString(throwable));
    }

    public interface LogHandler {
        void onGotNewLog(String msg);
    }

    public static void setLogHandler(LogHandler handler) {
        sLogHandler = handler;
    }
}
