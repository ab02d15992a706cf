/*
 * Singleton that writes download diagnostics as single-line debug text through the library's own
 * Log utility. Task results and dispatcher queue counts are formatted only when
 * StarmanConfig.getDebug() is true. log() is the exception: it always forwards its text to that
 * utility, and in debug mode also writes it to Android logcat. Callers reach the shared object
 * through instance(), and the only state held is that instance.
 */
package com.dianping.starman;

import android.util.Log;

import com.dianping.starman.action.DownloadMonitorAction;
import com.meituan.android.paladin.b;

public class DownloadMonitor implements DownloadMonitorAction {

    private static final String LOG_TAG = "starman_monitor";

    /**
     * Volatile so that a thread passing the unlocked null check in instance() sees a fully
     * constructed monitor.
     */
    private static volatile DownloadMonitor mDownloadMonitor;

    static {
        b.a("f1807abd3c13c6b7252c8a97b053aace");
    }

    private DownloadMonitor() {
    }

    /**
     * Double-checked locking: the outer check skips the lock once the monitor exists, and the
     * inner check stops two threads that both saw null from each creating one.
     */
    public static DownloadMonitor instance() {
        if (mDownloadMonitor == null) {
            synchronized (DownloadMonitor.class) {
                if (mDownloadMonitor == null) {
                    mDownloadMonitor = new DownloadMonitor();
                }
            }
        }
        return mDownloadMonitor;
    }

    /**
     * With debug off, the message still reaches the library Log.d; logcat under "starman_monitor"
     * only gets it in debug mode.
     */
    public void log(String info) {
        if (StarmanConfig.getDebug()) {
            Log.d(LOG_TAG, info);
        }
        com.dianping.starman.util.Log.d(info);
    }

    @Override
    public void printfDownloadTaskSuccess(String url, int code, int interval, long contentLength, Throwable throwable) {
        if (StarmanConfig.getDebug()) {
            StringBuilder stringBuilder = new StringBuilder("taskResult success > ");
            stringBuilder.append("url : ").append(url);
            stringBuilder.append(" | ");
            stringBuilder.append("code : ").append(code);
            stringBuilder.append(" | ");
            stringBuilder.append("interval : ").append(interval);
            stringBuilder.append(" | ");
            stringBuilder.append("contentLength : ").append(contentLength);
            if (throwable != null) {
                stringBuilder.append(" | ");
                stringBuilder.append("\n");
                stringBuilder.append(throwable.getMessage());
            }
            com.dianping.starman.util.Log.d(stringBuilder.toString());
            if (throwable != null) {
                throwable.printStackTrace();
            }
        }
    }

    @Override
    public void printfDownloadTaskFail(String url, int code, int interval, long contentLength, Throwable throwable) {
        if (StarmanConfig.getDebug()) {
            StringBuilder stringBuilder = new StringBuilder("taskResult fail > ");
            stringBuilder.append("url : ").append(url);
            stringBuilder.append(" | ");
            stringBuilder.append("code : ").append(code);
            stringBuilder.append(" | ");
            stringBuilder.append("interval : ").append(interval);
            stringBuilder.append(" | ");
            stringBuilder.append("contentLength : ").append(contentLength);
            if (throwable != null) {
                stringBuilder.append(" | ");
                stringBuilder.append("\n");
                stringBuilder.append(throwable.getMessage());
            }
            com.dianping.starman.util.Log.d(stringBuilder.toString());
            if (throwable != null) {
                throwable.printStackTrace();
            }
        }
    }

    @Override
    public void printfDownloadDispatcherStatus(String tag, int readyQueue, int syncQueue, int runningQueue, int activityThread, int threadFlag) {
        if (StarmanConfig.getDebug()) {
            StringBuilder stringBuilder = new StringBuilder("dispatcherStatus ");
            stringBuilder.append(tag);
            stringBuilder.append("> ");
            stringBuilder.append("readyQueue : ").append(readyQueue);
            stringBuilder.append(" ");
            stringBuilder.append("syncQueue : ").append(syncQueue);
            stringBuilder.append(" ");
            stringBuilder.append("runningQueue : ").append(runningQueue);
            stringBuilder.append(" ");
            stringBuilder.append("activityThread : ").append(activityThread);
            stringBuilder.append(" ");
            stringBuilder.append("threadFlag : ").append(threadFlag);
            com.dianping.starman.util.Log.d(stringBuilder.toString());
        }
    }

}
