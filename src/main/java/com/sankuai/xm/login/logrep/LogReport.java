/*
 * Buffers report events in memory and persists them to a current log file, which is later moved
 * into a report file that is handed to a LogReportTask. init must run first, since it builds the
 * static buffers, both timers and the log files under the app's files directory. logEvent queues
 * events and lazily starts two timer tasks: one writes the buffer every 10 seconds and stops
 * itself once logging goes idle, and the other checks hourly whether a forced report is due. File
 * writes run on the ProtoLPWorker thread, and those runnables and the timer tasks lock on this
 * singleton, as logEvent does.
 */
package com.sankuai.xm.login.logrep;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.sankuai.xm.login.util.FileUtils;
import com.sankuai.xm.protobase.ProtoLPWorker;
import com.sankuai.xm.protobase.ProtoLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LogReport implements BaseLogReport {

    private static final int MAX_CAPACITY = 30;

    private static final long MAX_LOG_FILE_SIZE = 30 * 1024;
    private static final long DELETE_FILE_LIMIT = 1 * 1024 * 1024;

    private static final long REPORT_SAVE_DELAY = 20 * 1000;
    private static final long REPORT_SAVE_INTERVAL = 10 * 1000;
    private static final long REPORT_DELAY = 30 * 1000;
    private static final long REPORT_INTERVAL = 60 * 60 * 1000;

    private static LogReport mInstance = new LogReport();
    /**
     * Events waiting to be appended to the current log file. It is sized for the 30-event flush
     * threshold plus a little slack.
     */
    private static List<ReportEvent> mBuffer;
    /**
     * Holds events with the three special keys until handleLvsEvent releases them into mBuffer.
     */
    private static List<ReportEvent> mLvsBuffer;
    private static Timer mTimer;
    private static Timer mReportTimer;
    private static String mLogFolderPath;
    private static String mLogFilePath;
    private static String mCurrLogFilePath;

    private ReportLogSaveTask mTask;
    private ReportLogTask mRTask;
    private long lastLogTime;
    private long lastReportTime;

    public static LogReport getInstance() {
        return mInstance;
    }

    public synchronized static void init(Context context) {
        mLogFolderPath = context.getFilesDir().getPath() + File.separator + "log";
        mLogFilePath = mLogFolderPath + File.separator + Build.VERSION.RELEASE + "_1.2.37.txt";
        mCurrLogFilePath = mLogFolderPath + File.separator + Build.VERSION.RELEASE + "_1.2.37_curr.txt";
        mBuffer = new ArrayList<ReportEvent>(MAX_CAPACITY + 5);
        mLvsBuffer = new ArrayList<ReportEvent>();
        mTimer = new Timer("DXSDK_LOG_SAVE");
        mReportTimer = new Timer("DXSDK_LOG_REPORT");
        File folder = new File(mLogFolderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File logF = new File(mLogFilePath);
        if (!logF.exists()) {
            try {
                logF.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        File currLogF = new File(mCurrLogFilePath);
        if (!currLogF.exists()) {
            try {
                currLogF.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ProtoLog.log("LogReport.init, currFile = " + mCurrLogFilePath);
    }

    /**
     * Acts only when the current file holds data. It then makes sure the report file exists and
     * queues a save followed by the move into that file.
     */
    public void setNewCurrLogFilePath() {
        File file = new File(mCurrLogFilePath);
        if (!file.exists()) {
            return;
        }
        if (file.length() == 0) {
            return;
        }
        file = new File(mLogFilePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ProtoLog.log("LogReport.setNewCurrLogFilePath,new connect!");
        saveToFile(true);
    }

    @Override
    public void logEvent(String key, String subKey, Object subVal) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(subKey, subVal);
        logEvent(key, params);
    }

    @Override
    public synchronized void logEvent(String key, Map<String, Object> params) {
        ProtoLog.log("LogReport.logEvent,key=" + key);
        ReportEvent param = new ReportEvent(key, params);
        if(TextUtils.equals(key, "lst") || TextUtils.equals(key, "lss") || TextUtils.equals(key, "ler")) {
            mLvsBuffer.add(param);
            handleLvsEvent(key);
        } else {
            mBuffer.add(param);
        }
        // Each start creates a timer task only when none is active, so calling them on every event
        // adds no extra timers.
        startSaveTask();
        startReportTask();
        lastLogTime = System.currentTimeMillis();
        // Checked against mBuffer only. Released special events can push it past 30 in one step,
        // hence >= rather than ==.
        if(mBuffer.size() >= MAX_CAPACITY) {
            saveToFile(false);
        }
    }

    @Override
    public void logEvent(String key) {
        logEvent(key, null);
    }

    @Override
    public void saveToFile(final boolean doMove) {
        // A move is posted even when the buffer is empty, so the current file still gets moved
        // into the report file.
        if (doMove || (mBuffer != null && !mBuffer.isEmpty())) {
            // The write happens later on the worker thread, so callers holding the lock, such as
            // logEvent, do not wait on disk I/O.
            ProtoLPWorker.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    synchronized (LogReport.this) {
                        save();
                        if (doMove) {
                            moveLogToLogFile();
                        }
                    }
                }
            });
        } else {
            ProtoLog.log("LogReport.save,mBuffer is null");
        }
    }

    /**
     * Flushes pending events and cancels the hourly report task. The save task is not cancelled
     * here and stops itself once logging has been idle long enough.
     */
    public void release() {
        if(!mBuffer.isEmpty()) {
            saveToFile(false);
        }
        stopReportTask();
    }

    private void handleLvsEvent(String lvsKey) {
        ProtoLog.log("LogReport.handleLvsEvent,key=" + lvsKey + ",mLvsBuffer.size=" + mLvsBuffer.size());
        // Held events are released only when at least two are held and the newest key is one of
        // the two closing keys. For example, lst then lss moves both, while lst, lst keeps both
        // until a later ler moves all three.
        if(mLvsBuffer != null && mLvsBuffer.size() >= 2) {
            if(TextUtils.equals(lvsKey, "ler") || TextUtils.equals(lvsKey, "lss")) {
                for (ReportEvent e : mLvsBuffer) {
                    mBuffer.add(e);
                }
                mLvsBuffer.clear();
            }
        }
    }

    private void moveLogToLogFile() {
        ProtoLog.log("LogReport.moveLogToLogFile");
        // On success the report file is offered for a non-forced report, and the current file is
        // then removed and recreated empty for further appends.
        boolean success = FileUtils.moveFile(mCurrLogFilePath, mLogFilePath, true);
        if (success) {
            reportLogToServe(false);
            FileUtils.deleteFile(mCurrLogFilePath);
            try {
                File f = new File(mCurrLogFilePath);
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                ProtoLog.error("LogReport.moveLogToLogFile,e=" + e.getMessage());
            }
        }
    }

    private void save() {
        if (mBuffer == null || mBuffer.isEmpty()) {
            ProtoLog.log("LogReport.save,mBuffer is null");
            return;
        }
        ProtoLog.log("LogReport.save.mBuffer.size = " + mBuffer.size());
        // The buffer is cleared before writing; a failed write puts the events back.
        List<ReportEvent> copy = new ArrayList<ReportEvent>(mBuffer);
        mBuffer.clear();
        FileWriter fileWriter = null;
        try {
            // Opens in append mode and writes one line per event, so events from earlier saves in
            // the current file are kept.
            fileWriter = new FileWriter(mCurrLogFilePath, true);

            for (ReportEvent e : copy) {
                fileWriter.append(e.toString());
                fileWriter.append('\n');
            }
            fileWriter.flush();
            fileWriter.close();
            copy.clear();
        } catch (IOException e) {
            e.printStackTrace();
            ProtoLog.error("LogReport.save,e=" + e.getMessage());
            mBuffer.addAll(0, copy);
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public void reportLogToServe(boolean force) {
        File logF = new File(mLogFilePath);
        if (!logF.exists()) {
            return;
        }
        if (logF.length() == 0) {
            return;
        }
        long fLength = logF.length();
        ProtoLog.log("LogReport.reportLogToServe,length=" + fLength + ",force=" + force);
        // A non-forced call acts only above 30 KB (30720 bytes), and any acting call deletes a
        // file over 1 MB (1048576 bytes) instead of reporting it. For example, 500 KB is handed to
        // a task, 2 MB is deleted, and 10 KB without force does nothing and leaves lastReportTime
        // unchanged.
        if (fLength > MAX_LOG_FILE_SIZE || force) {
            if (fLength > DELETE_FILE_LIMIT) {
                //file is too big, delete the file
                FileUtils.deleteFile(mLogFilePath);
            } else {
                LogReportTask task = new LogReportTask(mLogFolderPath);
                ProtoLPWorker.getInstance().post(task);
            }
            // Set on both branches, so a deletion also counts as a report for ReportLogTask's
            // timing.
            lastReportTime = System.currentTimeMillis();
        }
    }

    private void startSaveTask() {
        //50秒没有日志，停掉定时器
        if (mTask == null) {
            ProtoLog.log("LogReport.startSaveTask.create new timer task!");
            // A fresh task is created each time because a cancelled TimerTask cannot be scheduled
            // again. The first run comes after 20 s and then every 10 s.
            mTask = new ReportLogSaveTask();
            mTimer.schedule(mTask, REPORT_SAVE_DELAY, REPORT_SAVE_INTERVAL);
        }
    }

    private void stopSaveTask() {
        ProtoLog.log("LogReport.stopSaveTask");
        if(mTask != null) {
            mTask.cancel();
        }
        mTask = null;
        // purge drops the cancelled task from the timer's queue, and nulling mTask lets the next
        // logEvent start a new one.
        mTimer.purge();
    }

    private void startReportTask() {
        if(mRTask == null) {
            mRTask = new ReportLogTask();
            // The first check runs 30 s after the first event, then hourly.
            mReportTimer.schedule(mRTask, REPORT_DELAY, REPORT_INTERVAL);
        }
    }

    private void stopReportTask() {
        if(mRTask != null) {
            mRTask.cancel();
        }
        mRTask = null;
        mReportTimer.purge();
    }

    private final class ReportLogTask extends TimerTask {
        private long mLastTimerReportTime;

        @Override
        public void run() {
            synchronized (LogReport.this) {
                // Until a first report sets lastReportTime, this hourly task never forces a
                // report. After that it reports when the last report came from this task, or
                // more than an hour ago.
                if(lastReportTime != 0) {
                    if(lastReportTime == mLastTimerReportTime || (System.currentTimeMillis() - lastReportTime) > REPORT_INTERVAL) {
                        long before = lastReportTime;
                        reportLogToServe(true);
                        // Records the time only when this call actually reported. A later report
                        // from elsewhere breaks the equality, so the next timed report waits until
                        // an hour has passed.
                        if (lastReportTime != before) {
                            mLastTimerReportTime = lastReportTime;
                        }
                    }
                }
            }
        }
    }

    private final class ReportLogSaveTask extends TimerTask {
        @Override
        public void run() {
            synchronized (LogReport.this) {
                save();
                // Stops after more than 50 s (the 10 s interval plus 40 s) without a logEvent
                // call, and the next event restarts it.
                if(System.currentTimeMillis() - lastLogTime > REPORT_SAVE_INTERVAL + 40*1000) {
                    stopSaveTask();
                }
            }
        }
    }
}
