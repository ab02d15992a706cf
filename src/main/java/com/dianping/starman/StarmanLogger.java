/*
 * Formats download task results and dispatcher queue counts into single-line messages for
 * MonitorLog, and does nothing unless StarmanConfig debug is on. The lazily created singleton
 * holds no state of its own. Each method reads the debug flag on every call, so logging follows
 * the flag as soon as setDebugEnabled changes it.
 */
package com.dianping.starman;

import com.dianping.starman.util.MonitorLog;

public class StarmanLogger {

    static {
        com.meituan.android.paladin.b.a("f1807abd3c13c6b7252c8a97b053aace");
    }

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile StarmanLogger instance;

    private StarmanLogger() {
    }

    public static StarmanLogger getInstance() {
        // The unsynchronized first check skips the lock once the instance exists. The second check
        // inside the lock stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (StarmanLogger.class) {
                if (instance == null) {
                    instance = new StarmanLogger();
                }
            }
        }
        return instance;
    }

    /**
     * Builds "taskResult success > url : … | code : … | interval : … | contentLength : …". When a
     * throwable is given, its message is appended after a newline, and its stack trace is printed
     * only after the line has been logged.
     */
    public void logSuccess(String url, int code, int interval, long contentLength, Throwable throwable) {
        if (StarmanConfig.isDebugEnabled()) {
            StringBuilder logBuilder = new StringBuilder("taskResult success > ");
            logBuilder.append("url")
                    .append(" : ")
                    .append(url)
                    .append(" | ")
                    .append("code")
                    .append(" : ")
                    .append(code)
                    .append(" | ")
                    .append("interval")
                    .append(" : ")
                    .append(interval)
                    .append(" | ")
                    .append("contentLength")
                    .append(" : ")
                    .append(contentLength);
            if (throwable != null) {
                logBuilder.append(" | \n").append(throwable.getMessage());
            }
            MonitorLog.log(logBuilder.toString());
            if (throwable != null) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Same layout as logSuccess but with the "taskResult fail > " prefix, so the two outcomes can
     * be told apart in the log.
     */
    public void logFailure(String url, int code, int interval, long contentLength, Throwable throwable) {
        if (StarmanConfig.isDebugEnabled()) {
            StringBuilder logBuilder = new StringBuilder("taskResult fail > ");
            logBuilder.append("url")
                    .append(" : ")
                    .append(url)
                    .append(" | ")
                    .append("code")
                    .append(" : ")
                    .append(code)
                    .append(" | ")
                    .append("interval")
                    .append(" : ")
                    .append(interval)
                    .append(" | ")
                    .append("contentLength")
                    .append(" : ")
                    .append(contentLength);
            if (throwable != null) {
                logBuilder.append(" | \n").append(throwable.getMessage());
            }
            MonitorLog.log(logBuilder.toString());
            if (throwable != null) {
                throwable.printStackTrace();
            }
        }
    }

    public void logDispatcherStatus(String tag, int readyQueue, int syncQueue, int runningQueue, int activityThread, int threadFlag) {
        if (StarmanConfig.isDebugEnabled()) {
            // One line: the caller's tag followed by the five counts exactly as passed.
            MonitorLog.log("dispatcherStatus " + tag + "> readyQueue : " + readyQueue +
                    " syncQueue : " + syncQueue +
                    " runningQueue : " + runningQueue +
                    " activityThread : " + activityThread +
                    " threadFlag : " + threadFlag
            );
        }
    }

}
