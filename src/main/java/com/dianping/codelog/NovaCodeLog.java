package com.dianping.codelog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dianping.codelog.Appender.ConsoleAppender;
import com.dianping.codelog.Appender.FileAppender;
import com.dianping.codelog.Appender.LogAppender;
import com.dianping.codelog.Utils.InternalLog;
import com.dianping.codelog.Utils.LogConfig;
import com.dianping.codelog.Utils.LogUtils;
import com.meituan.android.paladin.PaladinResources;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class NovaCodeLog {

    static {
        PaladinResources.register("b846c3ddc87ef12de6ebfb28cc527d14");
    }

    private static final String TAG = NovaCodeLog.class.getSimpleName();
    private static CodeLogConfig config;

    private static ArrayList<LogAppender> appenders = new ArrayList<>();

    private static Context appContext;

    private static AtomicBoolean initialized = new AtomicBoolean(false);

    public static CodeLogConfig getConfig() {
        return config;
    }

    public static void logInfo(Class clazz, @NonNull String msg) {
        logInfo(clazz, "", msg);
    }

    public static void logError(Class clazz, @NonNull String msg) {
        logError(clazz, null, msg);
    }

    /**
     * A null clazz throws before anything is dispatched, even if init was never called.
     */
    public static void logInfo(Class clazz, String prefixTag, @NonNull String msg) {
        if (clazz == null) {
            throw new NullPointerException("clazz can not null...");
        }
        dispatchLog(LogConfig.getInfoLevel(), clazz, prefixTag, msg);
    }

    public static void logError(Class clazz, String  prefixTag, @NonNull String msg) {
        if (clazz == null) {
            throw new NullPointerException("clazz can not null...");
        }
        dispatchLog(LogConfig.getErrorLevel(), clazz, prefixTag, msg);
    }

    /**
     * Only the first call has any effect. Later or concurrent calls that lose the compareAndSet
     * return without replacing the context, config or appenders.
     */
    public static void init(Context context, CodeLogConfig config) {
        if (NovaCodeLog.initialized.get()) {
            return ;
        }

        if (NovaCodeLog.initialized.compareAndSet(false, true)) {

            NovaCodeLog.appContext = context;
            NovaCodeLog.config = config;

            for (int i=0; i<LogConfig.getAppenderTypes().length; i++) {
                if (LogConfig.getAppenderTypes()[i] == 0) {
                    appenders.add(ConsoleAppender.getInstance());
                } else if (LogConfig.getAppenderTypes()[i] == 1) {
                    appenders.add(FileAppender.getInstance());
                } else if (LogConfig.getAppenderTypes()[i] == 2) {
                    // 忽略
                } else {
                    InternalLog.error(TAG, "appender:" + LogConfig.getAppenderTypes()[i] + " is unsupported.");
                }
            }

            if (appenders != null && !appenders.isEmpty()) {
                for (LogAppender appender : appenders) {
                    appender.init();
                }
            }
        }
    }

    /**
     * Nothing is written before init has added an appender, or when msg is null or empty.
     */
    private static void dispatchLog(String logLevel, Class clazz, String prefixTag, String msg) {
        if (appenders == null || appenders.isEmpty() || TextUtils.isEmpty(msg)) {
            return;
        }

        // For Throwable subclasses, the file appender gets the entry through its exception-flagged
        // methods, so its file keeps exceptions apart from logs. Other appenders treat it as a
        // normal log.
        boolean isException = Throwable.class.isAssignableFrom(clazz);

        String tag;
        // For example, class com.a.B with subTag "x" gives "com.a.B::x". An empty subTag gives
        // just "com.a.B".
        String subTag = LogUtils.formatTag(prefixTag);
        if (TextUtils.isEmpty(subTag)) {
            tag = clazz.getName();
        } else {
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

        if (LogConfig.getInfoLevel().equalsIgnoreCase(logLevel)) {
            logAppender.info(logLevel, tag, msg, isException);
        } else if (LogConfig.getErrorLevel().equalsIgnoreCase(logLevel)) {
            logAppender.error(logLevel, tag, msg, isException);
        }
    }

    private static void dispatchAppender(LogAppender logAppender, String logLevel, String tag, String msg) {
        if (logAppender == null) {
            return;
        }

        // Levels other than info and error produce no output.
        if (LogConfig.getInfoLevel().equalsIgnoreCase(logLevel)) {
            logAppender.info(logLevel, tag, msg);
        } else if (LogConfig.getErrorLevel().equalsIgnoreCase(logLevel)) {
            logAppender.error(logLevel, tag, msg);
        }
    }

    /**
     * Returns null before init. After init it returns the application context of the context given
     * to init.
     */
    public static Context getContext() {
        if (appContext == null) {
            return null;
        }
        return appContext.getApplicationContext();
    }

    /**
     * Flushes only the file appender, whether or not init added it.
     */
    public static void flush() {
        FileAppender.getInstance().flush();
    }

}
