/*
 * Base for upload policies: it holds the log paths and a timer that calls report(true) 30 s after
 * start and then hourly, while subclasses decide when to post an upload task and record
 * lastReportTime.
 */
package com.sankuai.xm.login.logrep;

import java.util.Timer;
import java.util.TimerTask;

public abstract class ReportStrategy {
    protected Timer mReportTimer;
    protected ReportLogTask mRTask;

    protected long lastReportTime;

    protected long REPORT_INTERVAL = 3600000L;
    protected long REPORT_DELAY = 30000L;

    protected String mLogFilePath = null;
    protected String mLogFolderPath = null;

    public abstract void report(boolean isFromTimer);

    /**
     * Cancels the task and the timer; a cancelled Timer cannot schedule again, so a later instance
     * gets its own timer from initTimerAndTask().
     */
    public void release() {
        if (mRTask != null) {
            mRTask.cancel();
        }
        mRTask = null;
        mReportTimer.purge();
        mReportTimer.cancel();
    }

    public void initReportInfo(String filePath, String fileFolder) {
        mLogFilePath = filePath;
        mLogFolderPath = fileFolder;
    }

   /**
    * Creates a new timer on each call but schedules only when no task exists yet.
    */
   protected void initTimerAndTask() {
       mReportTimer = new Timer("DXSDK_LOG_REPORT");
       if (mRTask == null) {
           mRTask = new ReportLogTask();
           mReportTimer.schedule(mRTask, REPORT_DELAY, REPORT_INTERVAL);
       }
   }

    private final class ReportLogTask extends TimerTask {
        /**
         * The lastReportTime value left by this timer's last upload, used to tell timer uploads
         * apart from others.
         */
        private long mLastTimerReportTime;

        @Override
        public void run() {
            synchronized (ReportStrategy.this) {
                // Reports on the first tick, when the last report came from this timer, or when
                // more than an hour has passed since the last report. Subclasses update
                // lastReportTime when they post.
                if (lastReportTime == 0 || lastReportTime == mLastTimerReportTime
                        || System.currentTimeMillis() - lastReportTime > REPORT_INTERVAL) {
                    long before = lastReportTime;
                    ReportStrategy.this.report(true);
                    if (lastReportTime != before) {
                        mLastTimerReportTime = lastReportTime;
                    }
                }
            }
        }
    }
}
