/*
 * Upload policy for networks other than Wi-Fi: a lazily built singleton that posts a folder upload
 * only on timer calls, so report(false) after a file move never uploads here.
 */
package com.sankuai.xm.login.logrep;

import android.text.TextUtils;

import com.sankuai.xm.protobase.ProtoLog;
import com.sankuai.xm.protobase.utils.AsyncExecutor;

import java.io.File;

public class XGReportStrategy extends ReportStrategy {
    private static volatile XGReportStrategy mInstance = null;


    public XGReportStrategy() {
        initTimerAndTask();
    }

    @Override
    public void release() {
        super.release();
        // Clearing the singleton lets the next getInstance() build an instance with a new timer.
        mInstance = null;
    }


    public static XGReportStrategy getInstance() {
        if (mInstance == null) {
            synchronized (XGReportStrategy.class) {
                if (mInstance == null) {
                    mInstance = new XGReportStrategy();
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

        // The file checks run only inside this branch, so calls not from the timer return without
        // touching the file.
        if (isFromTimer) {
            File file = new File(mLogFilePath);
            if (!file.exists() || file.length() == 0) {
                return;
            }

            long length = file.length();

            ProtoLog.log("XGReportStrategy.report,length=" + length);

            LogReportTask task = new LogReportTask(mLogFolderPath);
            AsyncExecutor.getInstance().post(task);

            lastReportTime = System.currentTimeMillis();
        }
    }
}
