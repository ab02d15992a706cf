/*
 * Static logging facade for the app. init runs once and builds the appender list from the
 * configured output target codes, then opens each appender. Every log call needs a non-null class.
 * The class name plus a formatted prefix becomes the tag, and the message goes to each appender at
 * info or error level. When the class is a Throwable type, the file appender also gets an
 * exception flag. Messages sent before init are dropped because the appender list is still empty.
 * Upload, flush and tailing go straight to the file appender singleton.
 */
package com.dianping.codelog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dianping.codelog.Appender.ConsoleAppender;
import com.dianping.codelog.Appender.FileAppender;
import com.dianping.codelog.Appender.Appender;
import com.dianping.codelog.Utils.ConfigChecker;
import com.dianping.codelog.Utils.LogLog;
import com.dianping.codelog.Utils.LogUtils;
import com.meituan.android.paladin.PaladinResources;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class NovaCodeLog {

    static {
        PaladinResources.register("b846c3ddc87ef12de6ebfb28cc527d14");
    }

    private static final String TAG = NovaCodeLog.class.getSimpleName();
    /**
     * Set only by init; getConfig and getExtraLogInfo both return it and give null before init.
     */
    private static CodeLogConfig config;

    /**
     * Filled once by init, in the order of the output target list; while empty, dispatchLog drops
     * every message.
     */
    private static ArrayList<Appender> appenders = new ArrayList<>();

    private static Context appContext;

    private static AtomicBoolean initialized = new AtomicBoolean(false);

    public static CodeLogConfig getConfig() {
        return config;
    }

    public static void logInfo(Class clazz, @NonNull String msg) {
        logInfo(clazz, "", msg);
    }

    public static void logError(Class clazz, @NonNull String msg) {
        // Passes a null prefix where the info overloads pass an empty string; either way the tag
        // is the class name alone whenever LogUtils.formatTag returns an empty result.
        logError(clazz, null, msg);
    }

    // the short names most callers use: i, info and log write an info entry; e and error an error entry
    public static void i(Class clazz, String msg) {
        logInfo(clazz, "", msg);
    }

    public static void i(Class clazz, String prefixTag, String msg) {
        logInfo(clazz, prefixTag, msg);
    }

    public static void info(Class clazz, String msg) {
        logInfo(clazz, "", msg);
    }

    public static void info(Class clazz, String prefixTag, String msg) {
        logInfo(clazz, prefixTag, msg);
    }

    public static void log(Class clazz, String msg) {
        logInfo(clazz, "", msg);
    }

    public static void e(Class clazz, String msg) {
        logError(clazz, null, msg);
    }

    public static void e(Class clazz, String prefixTag, String msg) {
        logError(clazz, prefixTag, msg);
    }

    public static void error(Class clazz, String msg) {
        logError(clazz, null, msg);
    }

    public static void error(Class clazz, String prefixTag, String msg) {
        logError(clazz, prefixTag, msg);
    }

    public static CodeLogConfig getExtraLogInfo() {
        return config;
    }

    /** Uploads the file log now. */
    public static void uploadLog() {
        // Bypasses the appender list, so this runs even when init did not add the file appender.
        FileAppender.getInstance().uploadLog();
    }

    public static void upload() {
        uploadLog();
    }

    public static void logInfo(Class clazz, String prefixTag, @NonNull String msg) {
        if (clazz == null) {
            // The class is needed both for the tag and for exception routing, so a null class
            // throws rather than being skipped.
            throw new NullPointerException("clazz can not null...");
        }
        dispatchLog(ConfigChecker.getInfoTag(), clazz, prefixTag, msg);
    }

    public static void logError(Class clazz, String  prefixTag, @NonNull String msg) {
        if (clazz == null) {
            throw new NullPointerException("clazz can not null...");
        }
        dispatchLog(ConfigChecker.getErrorTag(), clazz, prefixTag, msg);
    }

    public static void init(Context context, CodeLogConfig config) {
        if (NovaCodeLog.initialized.get()) {
            return ;
        }

        // Only the caller that wins this swap does setup; concurrent callers return at once,
        // possibly before the appenders are opened.
        if (NovaCodeLog.initialized.compareAndSet(false, true)) {

            NovaCodeLog.appContext = context;
            NovaCodeLog.config = config;

            // Target codes map 0 to console and 1 to file; 2 is skipped without a message, and any
            // other code is reported as unsupported.
            for (int i=0; i<ConfigChecker.getOutputTargetList().length; i++) {
                if (ConfigChecker.getOutputTargetList()[i] == 0) {
                    appenders.add(ConsoleAppender.getInstance());
                } else if (ConfigChecker.getOutputTargetList()[i] == 1) {
                    appenders.add(FileAppender.getInstance());
                } else if (ConfigChecker.getOutputTargetList()[i] == 2) {
                    // 忽略
                } else {
                    LogLog.e(TAG, "appender:" + ConfigChecker.getOutputTargetList()[i] + " is unsupported.");
                }
            }

            if (appenders != null && !appenders.isEmpty()) {
                for (Appender appender : appenders) {
                    // Appenders are opened only after the whole list is built.
                    appender.open();
                }
            }
        }
    }

    private static void dispatchLog(String logLevel, Class clazz, String prefixTag, String msg) {
        // An empty or null message is dropped here, since @NonNull on the parameter does not
        // enforce anything at run time.
        if (appenders == null || appenders.isEmpty() || TextUtils.isEmpty(msg)) {
            return;
        }

        // True for Throwable itself or any subclass, so logging with IOException.class marks the
        // entry as an exception.
        boolean isException = Throwable.class.isAssignableFrom(clazz);

        String tag;
        String subTag = LogUtils.formatTag(prefixTag);
        if (TextUtils.isEmpty(subTag)) {
            tag = clazz.getName();
        } else {
            // For example, class com.example.Foo with formatted prefix "net" gives the tag
            // "com.example.Foo::net".
            tag = clazz.getName() + "::" + subTag;
        }

        for (int i=0; i<appenders.size(); i++) {
            // 上报文件区分log和exception
            if (isException && (appenders.get(i) instanceof FileAppender)) { // 异常
                dispatchThrowable((FileAppender) appenders.get(i), logLevel, tag, msg, isException);
            } else { // log
                dispatchAppender(appenders.get(i), logLevel, tag, msg);
            }
        }
    }

    private static void dispatchThrowable(FileAppender logAppender, String logLevel, String tag, String msg, boolean isException) {
        if (logAppender == null) {
            return;
        }

        // Levels are compared case-insensitively with the configured tags; a level matching
        // neither is dropped.
        if (ConfigChecker.getInfoTag().equalsIgnoreCase(logLevel)) {
            logAppender.i(logLevel, tag, msg, isException);
        } else if (ConfigChecker.getErrorTag().equalsIgnoreCase(logLevel)) {
            logAppender.e(logLevel, tag, msg, isException);
        }
    }

    private static void dispatchAppender(Appender logAppender, String logLevel, String tag, String msg) {
        if (logAppender == null) {
            return;
        }

        // A level matching neither configured tag writes nothing, just as in dispatchThrowable.
        if (ConfigChecker.getInfoTag().equalsIgnoreCase(logLevel)) {
            logAppender.i(logLevel, tag, msg);
        } else if (ConfigChecker.getErrorTag().equalsIgnoreCase(logLevel)) {
            logAppender.e(logLevel, tag, msg);
        }
    }

    public static Context getContext() {
        if (appContext == null) {
            return null;
        }
        // Returns the application context derived from the stored one, or null before init.
        return appContext.getApplicationContext();
    }

    public static void flush() {
        // Goes straight to the file appender singleton, like uploadLog.
        FileAppender.getInstance().flush();
    }

    /**
     * Both fields must be set by whoever creates the task before it runs; lineCount is passed
     * unchecked to tailNLinesLog.
     */
    static final class TailLogTask implements Runnable {
        LogCallback callback;
        int lineCount;

        /**
         * Passes the file appender's last lineCount lines to callback. Does nothing when callback is null.
         */
        @Override  public void run() {
            if (this.callback != null) {
                this.callback.onResult(FileAppender.getInstance().tailNLinesLog(this.lineCount));
            }
        }
    }
}
