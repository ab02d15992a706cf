/*
 * Appends timestamped debug messages to a log file on external storage while logging is enabled,
 * and echoes each one to logcat. Callers use d, which records the calling thread's id and hands
 * the work to the shared single-thread locate pool. As a result, printMsg, setPath and logInternal
 * all run there and share path, logFile and printWriter without locks. The writer is opened lazily
 * on the first message, and it is reopened when the file at the stored path has disappeared.
 */
package com.meituan.android.common.locate.megrez.library.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.common.locate.util.LocateSingleThreadPool;
import com.meituan.android.paladin.b;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

class FileLogUtils {

    private static final String TAG = "sensor_tag";
    /**
     * Checked both in d and again inside the queued task, so messages queued before logging is
     * switched off are dropped.
     */
    public static boolean logEnabled = false;
    private static String path = null;
    private static String packageName = "";
    private static File logFile;
    static {
        b.a("715534b4f853449d27fd68dd8e8aa1c1");
        try {
            // The default target, which becomes the path on the first message; exceptions while
            // resolving it are ignored.
            logFile = new File(Environment.getExternalStorageDirectory(), "sensorLog.log");
        } catch (Exception e) {

        }
    }

    public static void setLogEnabled(boolean logEnabled) {

        FileLogUtils.logEnabled = logEnabled;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }


    private static void printMsg(final String message, boolean isError, long tid) {
        if (!logEnabled) {
            return;
        }
        // If the file was deleted after it was opened, setPath reopens the same path in append
        // mode, which creates a new file.
        if (path != null && logFile != null && !logFile.exists()) {
            Log.d(TAG, "path is not null and log is not exists");
            setPath(path);
        }
        if (path == null && logFile != null) {
            Log.d(TAG, "path is null");
            setPath(logFile.getAbsolutePath());
        }
        if (logEnabled && !TextUtils.isEmpty(message)) {
            // Size cap of 1,073,741,824 bytes (1 GiB): once the file reaches it, messages go to
            // neither logcat nor the file.
            if (logFile.length() < 1024 * 1024 * 1024) {
                if (!isError) {
                    Log.d(TAG, message);
                } else {
                    Log.e(TAG, message);
                }
                logInternal(message, tid);
            }
        }
    }

    public static void d(final String message) {
        if (!logEnabled) {
            return;
        }
        if (message == null) {
            return;
        }
        // Captured here because the message is printed later on a pool thread, whose id would
        // differ.
        final long tid = Thread.currentThread().getId();
        LocateSingleThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                printMsg(message, false, tid);
            }
        });
    }

    private static PrintWriter printWriter;

    private static void setPath(String path) {
        Log.d(TAG, "setPath: " + path);
        FileLogUtils.path = path;
        try {
            // Opened in append mode so earlier lines are kept. The new writer is built before the
            // old one is closed, so a failed open leaves the previous writer in use.
            FileOutputStream outStream = new FileOutputStream(FileLogUtils.path, true);
            OutputStreamWriter writer = new OutputStreamWriter(outStream);
            BufferedWriter bufferedWriter = new BufferedWriter(writer);
            if (printWriter != null) {
                printWriter.close();
            }
            // Autoflush is on, and logInternal also flushes after each line.
            printWriter = new PrintWriter(bufferedWriter, true);
            logFile = new File(FileLogUtils.path);
            Log.d(TAG, "logPath " + FileLogUtils.path);
        } catch (IOException e) {
            Log.d(TAG, "setPath exception: " + e.getMessage());
        }
    }

    private static void logInternal(String message, long tid) {
        if (printWriter != null) {
            // Created on each call so that no formatter instance is shared.
            final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String info = format.format(new Date());
            try {
                // Each line is the timestamp, then "Pid(): " with the process id, then "T" plus
                // the caller's thread id, then the message.
                printWriter.println(info + " Pid(): " + android.os.Process.myPid() + " T" + tid + " " + message);
                printWriter.flush();
            } catch (Exception e) {
            }
        }
    }
}
