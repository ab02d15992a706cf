/*
 * Sends every message to android.util.Log under the single tag "ChatKit": debug for log(String),
 * error with the stack trace for log(Throwable), and info or error for the rest. The other names
 * only forward to these.
 */
package com.sankuai.xm.chatkit.util;

import android.util.Log;

/**
 * The chat UI's log, under one tag.
 */
public class ChatLogger {

    private static final String TAG = "ChatKit";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(Throwable e) {
        Log.e(TAG, "", e);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void logInfo(String msg) {
        info(msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void logError(String msg) {
        error(msg);
    }

    public static void e(String msg) {
        error(msg);
    }
}
