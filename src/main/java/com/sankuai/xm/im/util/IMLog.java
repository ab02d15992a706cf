/*
 * Each method hands its message and arguments to the matching Logger level under the fixed tag
 * imsdk.
 */
package com.sankuai.xm.im.util;

import com.sankuai.xm.log.Logger;

/**
 * The IM module's log, under one tag; a message with arguments is a String.format pattern.
 */
public class IMLog {
    private static final String TAG = "imsdk";

    public static void verbose(String msg, Object... args) {
        Logger.verbose(TAG, msg, args);
    }

    public static void debug(String msg, Object... args) {
        Logger.debug(TAG, msg, args);
    }

    /**
     * Writes at info level; there is no method named info here.
     */
    public static void log(String msg, Object... args) {
        Logger.info(TAG, msg, args);
    }

    public static void warn(String msg, Object... args) {
        Logger.warn(TAG, msg, args);
    }

    public static void error(String msg, Object... args) {
        Logger.error(TAG, msg, args);
    }

    /**
     * The throwable goes to Logger.exception together with the formatted message.
     */
    public static void printException(Throwable t, String msg, Object... args) {
        Logger.exception(TAG, t, msg, args);
    }
}
