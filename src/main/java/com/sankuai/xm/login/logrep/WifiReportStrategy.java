/*
 * Wi-Fi upload policy: a lazily built singleton that posts a folder upload when the main log file
 * is larger than 30720 bytes or when called from the timer, and skips a missing or empty file.
 */
package com.sankuai.xm.login.logrep;

import android.text.TextUtils;

import com.sankuai.xm.protobase.ProtoLog;
import com.sankuai.xm.protobase.utils.AsyncExecutor;

import java.io.File;

public class WifiReportStrategy extends ReportStrategy {

    private static final long MAX_LOG_FILE_SIZE = 30720L;

    private static volatile WifiReportStrategy mInstance = null;

    private WifiReportStrategy() {
        initTimerAndTask();
    }

    @Override
    public void release() {
        super.release();
        // Clearing the singleton lets the next getInstance() build a new instance with a fresh
        // timer.
        mInstance = null;
    }


    public static WifiReportStrategy getInstance() {
        if (mInstance == null) {
            synchronized (WifiReportStrategy.class) {
                if (mInstance == null) {
                    mInstance = new WifiReportStrategy();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void report(boolean isFromTimer) {
        if (TextUtils.isEmpty(mLogFilePath)) {
            return;
        }

        File file = new File(mLogFilePath);
        if (!file.exists() || file.length() == 0) {
            return;
        }


        long length = file.length();

        ProtoLog.log("WifiReportStrategy.report,length=" + length + ", force = " + isFromTimer);
        // Example: a 40000-byte file uploads on any call; a 20000-byte file uploads only on a
        // timer call.
        if (length > MAX_LOG_FILE_SIZE || isFromTimer) {
            LogReportTask task = new LogReportTask(mLogFolderPath);
            AsyncExecutor.getInstance().post(task);

            lastReportTime = System.currentTimeMillis();
        }
    }


}
