package com.sankuai.xm.im.utils;

import com.sankuai.xm.base.util.MLog;

/**
 * Reports how long an SDK step took: wall-clock time and this thread's CPU time, in milliseconds.
 */
public class ExecuteTimeMonitor {

    public static void reportExecuteTime(String step, long wallMillis, long threadMillis) {
        MLog.i("ExecuteTimeMonitor", "%s took %d ms (thread %d ms)", step, wallMillis, threadMillis);
    }
}
