package com.sankuai.xm.monitor.statistics;

import com.sankuai.xm.base.util.MLog;
import com.sankuai.xm.monitor.Monitor2;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports an exception caught in a module: logged, and sent as an event with the module, the place and the exception.
 */
public class ErrorReporter {

    public static void reportException(String module, String where, Throwable e) {
        MLog.e(module, "%s: %s", where, e);
        Map<String, Object> values = new HashMap<>();
        values.put("module", module);
        values.put("where", where);
        values.put("exception", String.valueOf(e));
        Monitor2.report("exception", values);
    }

    public static void report(String module, String where, Throwable e) {
        reportException(module, where, e);
    }

    /** Only logged, not sent. */
    public static void logException(String module, String where, Throwable e) {
        MLog.e(module, "%s: %s", where, e);
    }
}
