/*
 * Collects report events in memory, appends them to a current log file with one JSON line per
 * event, and on demand moves that file's content into a main log file whose folder a report
 * strategy uploads. Every public entry point except release() does nothing while the static debug
 * flag is true, which is its default, so setIsDebug(false) and then initLogFileCache() must run
 * before events are kept. logEvent() fills the buffers and starts a repeating timer task that
 * flushes them, and saveToFile() flushes on the AsyncExecutor. The buffers and file writes share
 * the instance lock, and netChange() swaps the upload strategy by network state.
 */
package com.sankuai.xm.login.logrep;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.sankuai.xm.login.util.FileUtils;
import com.sankuai.xm.login.util.NetMonitor;
import com.sankuai.xm.base.util.PhoneHelper;
import com.sankuai.xm.protobase.ProtoLog;
import com.sankuai.xm.protobase.utils.AsyncExecutor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class LogReportService {
    /**
     * Eager singleton; the static buffer and timer fields have no initializers of their own, so
     * the values this constructor assigns during class initialization are kept.
     */
    private static LogReportService mInstance = new LogReportService();

    /**
     * Defaults to true, which turns logging, saving and reporting off; pass false to setIsDebug()
     * to enable them.
     */
    private static boolean mIsDebug = true;

    /**
     * Events waiting to be written to the current file; logEvent() adds to it while holding the
     * instance lock.
     */
    private static List<ReportEvent> mBuffer;
    /**
     * Holds "lst", "lss" and "ler" events until handleLvsEvent() stamps them with a session id and
     * moves them into mBuffer.
     */
    private static List<ReportEvent> mLvsBuffer;

    /**
     * Once mBuffer holds this many events, logEvent() flushes it at once instead of waiting for
     * the timer.
     */
    private static final int MAX_CAPACITY = 30;
    /**
     * The save task first runs 20 s after it is scheduled, then every 10 s.
     */
    private static final long REPORT_SAVE_DELAY = 20000L;
    private static final long REPORT_SAVE_INTERVAL = 10000L;


    private static Timer mTimer;

    private ReportLogSaveTask mTask;

    /**
     * Set only after initLogFileCache() has built the paths; save(), setNewCurrLogFilePath() and
     * reportLogToServe() reject calls before that.
     */
    private AtomicBoolean isInitFileCache = new AtomicBoolean(false);

    /**
     * Main log file that the report strategy uploads; the current file's content is moved here.
     */
    private String mLogFilePath;
    /**
     * Current file that save() appends to; its name ends in "_curr.txt".
     */
    private String mLogFilePathPre;
    private String mLogFolderPath;

    /**
     * Time of the last logEvent(); the save task stops itself once this is more than 50 s old.
     */
    private long lastLogTime;

    private static String mCurrentSessionId;
    private String mAppName;


    private static ReportStrategy mReportStrategy;

    private static String mDXAppVersion;

    public static LogReportService getInstance() {
        return mInstance;
    }


    private LogReportService() {
        mBuffer = new ArrayList<>();
        mLvsBuffer = new ArrayList<>();

        mTimer = new Timer("DXSDK_LOG_SAVE");
    }

    public static void setIsDebug(boolean isDebug) {
        mIsDebug = isDebug;
    }

    /**
     * Builds the paths and files and picks the first strategy. Names join the OS release, "_1.7.6"
     * and the optional app version, e.g. release 10 and version 2.3 give "10_1.7.6_2.3.txt" and
     * "10_1.7.6_2.3_curr.txt".
     */
    public void initLogFileCache(Context context) {
        if (!mIsDebug) {
            mAppName = PhoneHelper.getAppLabel(context, context.getPackageName());
            String av = TextUtils.isEmpty(mDXAppVersion) ? "" : "_" + mDXAppVersion;

            String fileDir;
            // Falls back to a path built from the package name when getFilesDir() returns null.
            if (context.getFilesDir() == null) {
                fileDir = "/data/data/" + context.getPackageName();
            } else {
                fileDir = context.getFilesDir().getPath();
            }

            mLogFolderPath = fileDir + File.separator + "log";

            mLogFilePath = mLogFolderPath + File.separator + Build.VERSION.RELEASE + "_1.7.6" + av + ".txt";
            mLogFilePathPre = mLogFolderPath + File.separator + Build.VERSION.RELEASE + "_1.7.6" + av + "_curr.txt";


            // Failures of mkdirs() or createNewFile() are only printed; init still finishes and
            // marks the cache ready.
            File folder = new File(mLogFolderPath);
            if (!folder.exists()) {
                folder.mkdirs();
            }


            File logFile = new File(mLogFilePath);
            if (!logFile.exists()) {
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


            File logFilePre = new File(mLogFilePathPre);
            if (!logFilePre.exists()) {
                try {
                    logFilePre.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Only picks a strategy when none exists yet; an existing one keeps the paths it was
            // given earlier.
            startReportTask(context);

            isInitFileCache.set(true);
            ProtoLog.log("LogReport.initLogFileCache, currFile = " + mLogFilePathPre);
        }
    }


    /**
     * Returns the id that was set, or makes and keeps a random UUID when it is null or empty.
     */
    public static String getCurrentSessionId() {
        if (TextUtils.isEmpty(mCurrentSessionId)) {
            mCurrentSessionId = UUID.randomUUID().toString();
        }
        return mCurrentSessionId;
    }

    public static void setCurrentSessionId(String id) {
        mCurrentSessionId = id;
    }

    public static String getDXAppVersion() {
        return mDXAppVersion;
    }

    public static void setDXAppVersion(String version) {
        mDXAppVersion = version;
    }

    /**
     * Checks readiness and that the current file has content, makes sure the main file exists,
     * then flushes mBuffer and moves the current file in one background task. Throws code 1 before
     * init, and code 2 for a missing or empty current file or a main file that cannot be created.
     */
    public void setNewCurrLogFilePath() throws LogReportException {
        if (!mIsDebug) {
            if (!isInitFileCache.get()) {
                throw new LogReportException(1, "initLogFileCache() is not executed");
            }

            File currFile = new File(mLogFilePathPre);
            if (!currFile.exists() || currFile.length() == 0) {
                throw new LogReportException(2, "log file is not exist or log file is empty");
            }

            File logFile = new File(mLogFilePath);
            if (!logFile.exists()) {
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    throw new LogReportException(2, e.getMessage(), e);
                }
            }
            ProtoLog.log("LogReport.setNewCurrLogFilePath,new connect!");
            saveToFile(true);
        }
    }

    /**
     * Routes by key: "lst", "lss" and "ler" go to mLvsBuffer, "msgerr" is posted for immediate
     * sending, and any other key goes to mBuffer.
     */
    public synchronized void logEvent(String key, Map<String, Object> params) {
        if (!mIsDebug) {
            ReportEvent event = new ReportEvent(key, params);


            printLog("LogReport.logEvent, event = " + event.toString());
            if (TextUtils.equals(key, "lst") || TextUtils.equals(key, "lss") || TextUtils.equals(key, "ler")) {
                mLvsBuffer.add(event);

                handleLvsEvent(key);
            } else if (TextUtils.equals(key, "msgerr")){
                AsyncExecutor.getInstance().post(new LogRealTimeReportTask(event));
            } else {
                mBuffer.add(event);

            }

            // Schedules the periodic save task if none is running, whichever buffer the event went
            // to.
            startSaveTask();

            lastLogTime = System.currentTimeMillis();

            // Example: the 30th buffered event triggers a background flush without the move step.
            if (mBuffer.size() >= MAX_CAPACITY) {
                saveToFile(false);
            }
        }
    }

    /**
     * Snapshots and clears mBuffer under the lock, then writes the snapshot on the AsyncExecutor.
     * With doMove true it posts even when the buffer is empty, so the move still runs; otherwise
     * it needs events and an initialized cache.
     */
    public void saveToFile(final boolean doMove) {
        if (!mIsDebug) {
            if (doMove || (mBuffer != null && !mBuffer.isEmpty() && isInitFileCache.get())) {
                final List<ReportEvent> logBuffer = new ArrayList<>();
                synchronized (this) {
                    if (mBuffer != null) {
                        logBuffer.addAll(mBuffer);
                        mBuffer.clear();
                    }
                }
                // saving the buffer and moving the current file run in one task, one after the other
                AsyncExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // The timer task appends to the same file under this lock, so the two
                        // writes do not interleave.
                        synchronized (LogReportService.this) {
                            try {
                                save(logBuffer);
                                if (doMove) {
                                    moveLogToLogFile();
                                }
                            } catch (LogReportException e) {
                                e.printStackTrace();
                                // Puts the snapshot back at the front of mBuffer so it stays ahead
                                // of newer events; if save() succeeded and only the move failed,
                                // the snapshot was already cleared and nothing is re-added.
                                mBuffer.addAll(0, logBuffer);
                            }


                        }
                    }
                });
            } else {
                ProtoLog.log("LogReport.save,mBuffer is null or file cache is not ready");
            }
        }
    }

    /**
     * Flushes remaining events, stops the save task and releases the current strategy's timer; the
     * strategy field keeps its reference.
     */
    public void release() {
        if (mBuffer != null && !mBuffer.isEmpty()) {
            saveToFile(false);
        }

        stopSaveTask();

        if (mReportStrategy != null) {
            mReportStrategy.release();
        }
    }



    /**
     * Moves buffered events only when at least two are waiting and the new key is "ler" or "lss".
     * Example: "lst" then "lss" moves both with the session id; "lst" then "lst" leaves both
     * waiting.
     */
    private void handleLvsEvent(String event) {
        if (mLvsBuffer != null && mLvsBuffer.size() >= 2) {
            if (TextUtils.equals(event, "ler") || TextUtils.equals(event, "lss")) {
                String sessionId = getCurrentSessionId();
                for (ReportEvent report : mLvsBuffer) {
                    report.updateLogValue("sessionId", sessionId);
                    mBuffer.add(report);
                }

                mLvsBuffer.clear();
            }
        }
    }


    /**
     * When FileUtils.moveFile reports success, it asks the strategy to report with the timer flag
     * false and then deletes and recreates an empty current file; after a failed move neither
     * happens.
     */
    private void moveLogToLogFile() throws LogReportException {
        ProtoLog.log("LogReport.moveLogToLogFile");

        boolean moveSuccess = FileUtils.moveFile(mLogFilePathPre, mLogFilePath, true);
        if (moveSuccess) {
            reportLogToServe(false);

            FileUtils.deleteFile(mLogFilePathPre);
            try {
                new File(mLogFilePathPre).createNewFile();
            } catch (IOException e) {
                throw new LogReportException(2, e.getMessage(), e);
            }
        }

    }


    /**
     * Appends each event as one line and clears the list only after a successful write, which
     * callers rely on to know the events are on disk. Throws code 1 before init and code 2 on a
     * write error, leaving the list intact.
     */
    private void save(List<ReportEvent> logMap) throws LogReportException {
        if (!isInitFileCache.get()) {
            throw new LogReportException(1, "initLogFileCache() is not executed");
        }

        if (logMap == null || logMap.isEmpty()) {
            printLog("LogReport.save,mBuffer is null");
            return;
        }


        ProtoLog.log("LogReport.save.mBuffer.size = " + logMap.size());

        try {
            // Opened in append mode; the writer is closed in finally even when a write fails.
            FileWriter writer = new FileWriter(mLogFilePathPre, true);
            try {
                for (ReportEvent log : logMap) {
                    writer.append(log.toString());
                    writer.append('\n');
                }
                writer.flush();
            } finally {
                writer.close();
            }

            logMap.clear();
        } catch (IOException e) {
            e.printStackTrace();
            throw new LogReportException(2, e.getMessage(), e);
        }
    }


    /**
     * Sorts the list by event timestamp, oldest first, logging it before and after.
     */
    private void testLogReportOrder(List<ReportEvent> list) {
        //test log report order
        printLogs(list, "before sort");
        Collections.sort(list, new Comparator<ReportEvent>() {
            @Override
            public int compare(ReportEvent o1, ReportEvent o2) {
                long left = o1.getStamp();
                long right = o2.getStamp();
                // Returns -1, 0 or 1 directly instead of subtracting, which could overflow when
                // two longs are narrowed to an int.
                return left > right ? 1 : (left == right ? 0 : -1);

            }
        });

        printLogs(list, "after sort");

    }


    public void printLogs(List<ReportEvent> logMap, String tag) {
        if (logMap == null || logMap.isEmpty()) {
            ProtoLog.error("LogReport.printLogs,logs is empty.");
            return;
        }

        ProtoLog.log("+++++++++++++++++++++++LogReport:" + tag + "++++++++++++++++++++++++++++++");
        for (ReportEvent re : logMap) {
            ProtoLog.log("LogReport.printLogs, event:" + re.toString());
        }
    }

    /**
     * reportNow reaches the strategy as its isFromTimer flag, so true makes either strategy upload
     * a non-empty main file.
     */
    public void reportLogToServe(boolean reportNow) throws LogReportException {
        if (!mIsDebug) {
            if (!isInitFileCache.get()) {
                throw new LogReportException(1, "initLogFileCache() is not executed");
            }
            mReportStrategy.report(reportNow);
        }
    }

    /**
     * 0 is ignored, 1 selects WifiReportStrategy and any other value XGReportStrategy. The old
     * strategy is released first; because release() clears its singleton, getInstance() then
     * builds a fresh one with a new timer.
     */
    public synchronized void netChange(int sta) {
        if (!mIsDebug) {
            if (sta == 0) {
                return;
            }

            if (mReportStrategy != null) {
                mReportStrategy.release();
            }


            ProtoLog.log("LogReport.netChange, net = " + sta);
            if (sta == 1) {
                mReportStrategy = WifiReportStrategy.getInstance();
            } else {
                mReportStrategy = XGReportStrategy.getInstance();
            }

            // Before initLogFileCache() these paths are null, and both strategies then return
            // early on their empty-path check.
            mReportStrategy.initReportInfo(mLogFilePath, mLogFolderPath);
        }

    }

    public String getAppName() {
        return mAppName;
    }


    private void printLog(String content) {
        ProtoLog.log(content);
    }



    /**
     * Only one task at a time: mTask stays set until stopSaveTask() clears it.
     */
    private void startSaveTask() {
        if (!mIsDebug && mTask == null) {
            ProtoLog.log("LogReport.startSaveTask.create new timer task!");
            mTask = new ReportLogSaveTask();
            mTimer.schedule(mTask, REPORT_SAVE_DELAY, REPORT_SAVE_INTERVAL);
        }
    }

    /**
     * Called from release() and from the task itself; the shared timer is only purged, not
     * cancelled, so startSaveTask() can schedule a new task on it later.
     */
    private void stopSaveTask() {
        ProtoLog.log("LogReport.stopSaveTask");
        if (mTask != null) {
            mTask.cancel();
        }
        mTask = null;
        mTimer.purge();
    }

    /**
     * Reads the network type only when no strategy exists, with the same mapping as netChange().
     */
    private void startReportTask(Context context) {
        if (mReportStrategy == null) {
            int sta = NetMonitor.detectNetwork(context);
            if (sta == 1) {
                mReportStrategy = WifiReportStrategy.getInstance();
            } else {
                mReportStrategy = XGReportStrategy.getInstance();
            }
            mReportStrategy.initReportInfo(mLogFilePath, mLogFolderPath);
        }
    }

    /**
     * Takes a snapshot of mBuffer when scheduled and adds newer events on each run. save() clears
     * the snapshot after a successful write; each run also does the idle check.
     */
    private final class ReportLogSaveTask extends TimerTask {
        /**
         * Snapshot taken from mBuffer when the task is created; save() empties it only after a
         * successful write, so events from a failed write are retried on the next tick.
         */
        private List<ReportEvent> logBuffer;

        public ReportLogSaveTask() {
            if (mBuffer != null) {
                logBuffer = new ArrayList<>(mBuffer);
                mBuffer.clear();
            }
        }

        @Override
        public void run() {
            synchronized (LogReportService.this) {
                try {
                    if (mBuffer != null) {
                        logBuffer.addAll(mBuffer);
                        mBuffer.clear();
                    }
                    save(logBuffer);
                    // stop the save task once nothing has been logged for 50 seconds
                    if (System.currentTimeMillis() - lastLogTime > 50000L) {
                        stopSaveTask();
                    }
                } catch (LogReportException ex) {
                    // Errors are only logged; the events stay in logBuffer for the next run.
                    ProtoLog.error("LogReportService.ReportLogSaveTask.run, ex = " + ex.toString());
                }
            }
        }
    }




}
