package com.dianping.util.exception;

/**
 * Exceptions as text for logs: a one-line description or the whole stack trace.
 */
public class ExceptionUtils {

    /** The exception's class and message: "IOException: closed". */
    public static String describe(Throwable e) {
        if (e == null) {
            return "";
        }
        String message = e.getMessage();
        return e.getClass().getSimpleName() + (message == null ? "" : ": " + message);
    }

    /** The whole stack trace, causes included. */
    public static String getStackTraceString(Throwable e) {
        return e == null ? "" : ExceptionUtil.throwable2string(e);
    }

    public static String format(Throwable e) {
        return getStackTraceString(e);
    }

    public static String toLogString(Throwable e) {
        return getStackTraceString(e);
    }
}
