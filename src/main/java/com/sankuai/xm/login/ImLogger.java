/*
 * Static logging helpers that forward every call to the LoggerWrapper singleton under the fixed
 * "imcore" tag. The varargs overloads pass format arguments through, and the single-string
 * overloads pass only the message.
 */
package com.sankuai.xm.login;

import com.sankuai.xm.extendwrapper.LoggerWrapper;

public class ImLogger {
    static {
        com.meituan.android.paladin.b.a("adfea6147e47420a63973abfedbffb56");
    }

    public static void logInfo(String msg, Object... args) {
        LoggerWrapper.getInstance().info("imcore", msg, args);
    }

    public static void logWarning(String msg, Object... args) {
        LoggerWrapper.getInstance().warning("imcore", msg, args);
    }

    public static void logError(String msg, Object... args) {
        LoggerWrapper.getInstance().error("imcore", msg, args);
    }

    public static void logDebug(String msg, Object... args) {
        LoggerWrapper.getInstance().debug("imcore", msg, args);
    }

    public static void logException(Throwable throwable) {
        LoggerWrapper.getInstance().error("imcore", throwable);
    }

    /**
     * Sends the throwable together with a formatted message to the error level.
     */
    public static void logException(Throwable throwable, String msg, Object... args) {
        LoggerWrapper.getInstance().error("imcore", throwable, msg, args);
    }

    /**
     * Java prefers a non-varargs overload when exactly one String is given, so logInfo("x"),
     * logDebug("x") and logError("x") land here rather than in the varargs forms.
     */
    public static void logInfo(String msg) {
        LoggerWrapper.getInstance().info("imcore", msg);
    }

    public static void logDebug(String msg) {
        LoggerWrapper.getInstance().debug("imcore", msg);
    }

    public static void logError(String msg) {
        LoggerWrapper.getInstance().error("imcore", msg);
    }
}
