/*
 * Writes tagged messages to Android logcat at a chosen level, cutting long messages into
 * consecutive pieces that are sent as separate entries. DFPLog in the same package is the entry
 * point, because the level methods here are package-private.
 */
package com.meituan.android.common.dfingerprint.utils.log;

import android.util.Log;

import com.meituan.android.paladin.PaladinResources;

public class WTLog {
    static {
        PaladinResources.register("32f4d4345cbf14b29c914cf5df9908cc");
    }

    enum LogLevel {
        info, debug, error, verbose, warning
    }

    private static void sendToLogcat(String tag, String msg, LogLevel logLevel) {
        if (logLevel == LogLevel.debug) {
            Log.d(tag, msg);
        } else if (logLevel == LogLevel.info) {
            Log.i(tag, msg);
        } else if (logLevel == LogLevel.error) {
            Log.e(tag, msg);
        } else if (logLevel == LogLevel.verbose) {
            Log.v(tag, msg);
        } else if (logLevel == LogLevel.warning) {
            Log.w(tag, msg);
        } else {
            // All five enum levels are matched above, so this branch runs only for a null level.
            Log.i(tag, msg);
        }
    }

    // logcat truncates long lines, so messages are sent in chunks of 4000 chars
    private static void printMsg(String tag, String msg, LogLevel logLevel) {
        // Example: a 9000-character message goes out as [0,4000), [4000,8000) and [8000,9000). A
        // message of exactly 4000 characters takes the else branch and is sent whole. msg must not
        // be null, since length() is called on it.
        if (msg.length() > 4000) {
            for (int i = 0; i < msg.length(); i += 4000) {
                if (i + 4000 < msg.length()) {
                    sendToLogcat(tag, msg.substring(i, i + 4000), logLevel);
                } else {
                    sendToLogcat(tag, msg.substring(i, msg.length()), logLevel);
                }
            }
        } else {
            sendToLogcat(tag, msg, logLevel);
        }
    }

    static void infoLog(String tag, String msg) {
        printMsg(tag, msg, LogLevel.info);
    }

    static void debugLog(String tag, String msg) {
        printMsg(tag, msg, LogLevel.debug);
    }

    static void errorLog(String tag, String msg) {
        printMsg(tag, msg, LogLevel.error);
    }

    static void warningLog(String tag, String msg) {
        printMsg(tag, msg, LogLevel.warning);
    }

    static void verboseLog(String tag, String msg) {
        printMsg(tag, msg, LogLevel.verbose);
    }
}
