package com.meituan.crashreporter;

import android.content.Context;
import android.util.Log;

import com.meituan.android.common.babel.Babel;
import com.meituan.crashreporter.crash.CrashExtraInfo;
import com.meituan.crashreporter.lifecycle.ActivityLifecycleTracker;
import com.meituan.crashreporter.util.CommonUtils2;
import com.meituan.crashreporter.util.CrashLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * The crash reporter. init keeps the app's config,
 * starts the activity lifecycle log and catches every uncaught exception: each crash becomes a
 * record (the config's token, uuid, channel, city, app name, user and extra information, the
 * app version, the current page, the recent lifecycle log and the stack), logged under the
 * category and kept as the last crash in the app's files (crashreporter/last_crash.json) for
 * the next start; then the exception goes on to the handler that was there before.
 */
public class CrashReporter {

    public static volatile boolean debugEnabled;

    private static final CrashReporter INSTANCE = new CrashReporter();

    private volatile Context context;
    private volatile CrashReporterConfig config;
    private volatile String category = "crash";

    private CrashReporter() {
    }

    public static CrashReporter getInstance() {
        return INSTANCE;
    }

    public CrashReporter setDebug(boolean debug) {
        debugEnabled = debug;
        return this;
    }

    public Context getContext() {
        return context;
    }

    /** The category the crash records are logged under. */
    public CrashReporter setCategory(String category) {
        this.category = category;
        return this;
    }

    public synchronized CrashReporter init(Context context, CrashReporterConfig config) {
        if (this.context != null) {
            return this;
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.config = config;
        ActivityLifecycleTracker.getInstance();
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                try {
                    report(thread, throwable);
                } catch (Throwable ignored) {
                    // a crash while reporting must not hide the first one
                }
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
        CrashLogger.log("crash reporter started");
        return this;
    }

    private void report(Thread thread, Throwable throwable) throws JSONException, IOException {
        CrashReporterConfig cfg = config;
        if (cfg == null || !cfg.isReportEnabled()) {
            return;
        }
        JSONObject record = new JSONObject();
        record.put("token", cfg.getToken());
        record.put("uuid", cfg.getUuid());
        record.put("channel", cfg.getChannel());
        record.put("city", cfg.getCityId());
        record.put("app", cfg.getAppName());
        record.put("user", cfg.getUserId());
        record.put("extra", cfg.getExtraInfo());
        record.put("version", CommonUtils2.getVersionName(context));
        record.put("time", CommonUtils2.formatDate(new Date()));
        record.put("thread", thread.getName());
        record.put("page", ActivityLifecycleTracker.currentActivityName);
        record.put("lastBackgroundPage", CrashExtraInfo.getLastBackgroundPage());
        record.put("lifecycle", ActivityLifecycleTracker.getRecentLogs());
        record.put("crash", Log.getStackTraceString(throwable));
        String text = record.toString();
        Babel.logRT(category, text, null);
        File dir = new File(context.getFilesDir(), "crashreporter");
        if (dir.isDirectory() || dir.mkdirs()) {
            FileOutputStream out = new FileOutputStream(new File(dir, "last_crash.json"));
            try {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
        }
    }
}
