package com.sankuai.xm.log;

/**
 * The extension wrappers' own log: it writes through Logger directly, never through the
 * provider's logger that the wrappers forward to.
 */
public class XmLogger {
    private static final String TAG = "XmLogger";

    public static void log(String msg) {
        Logger.info(TAG, msg);
    }

    public static void warn(String msg) {
        Logger.warn(TAG, msg);
    }

    public static void logError(String msg) {
        Logger.error(TAG, msg);
    }

    public static void error(Throwable t, String msg) {
        Logger.exception(TAG, t, msg);
    }

    public static void logException(Throwable t, String msg) {
        Logger.exception(TAG, t, msg);
    }
}
