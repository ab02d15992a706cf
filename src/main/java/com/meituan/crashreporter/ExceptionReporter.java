package com.meituan.crashreporter;

import android.util.Log;

import com.meituan.android.common.babel.Babel;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports an exception the app caught, with its type, a message and whether it is urgent, through
 * the app's log reporting.
 */
public class ExceptionReporter {

    public static void report(Throwable e, int type, String msg, boolean highPriority) {
        if (e == null) {
            return;
        }
        Map<String, Object> options = new HashMap<>();
        options.put("type", type);
        options.put("highPriority", highPriority);
        Babel.log("caught_exception", (msg == null ? "" : msg + "\n") + Log.getStackTraceString(e), options);
    }
}
