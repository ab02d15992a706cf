package com.meituan.android.common.locate.util;

import android.util.Log;

import com.meituan.android.common.locate.log.Alog;

/** Records a failure the location SDK caught, in its own log (Alog), with the stack. */
public class CrashReporter {

    public static void report(Throwable e) {
        if (e == null) {
            return;
        }
        LogUtils.log(CrashReporter.class, e);
        Alog.w("CrashReporter", Log.getStackTraceString(e));
    }
}
