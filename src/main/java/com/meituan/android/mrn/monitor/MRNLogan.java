/*
 * Sends log text to the NetworkLog file log and, for error reports, to Babel's real-time channel,
 * echoing to Logcat or stdout only when Environments.DEBUG is set. Each public method first turns
 * its variadic arguments into one string through joinMessage, then writes LOG_TAG plus tag plus
 * message at Log.DEBUG level. babel also turns a throwable into its full stack-trace text and
 * reports it remotely under BABEL_TAG.
 */
package com.meituan.android.mrn.monitor;

import android.text.TextUtils;
import android.util.Log;

import com.dianping.networklog.NetworkLog;
import com.meituan.android.common.babel.Babel;
import com.meituan.android.mrn.debug.Environments;
import com.meituan.android.paladin.PaladinResources;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * MRN Helper method to record logan log
 */
public final class MRNLogan {

    static {
        PaladinResources.register("");
    }

    /**
     * log tag
     */
    public static final String LOG_TAG = "";

    public static final String TAG = "MRNLogan";

    public static final String BABEL_TAG = "MRNThrowable";

    public static void i(String tag, Object... msgs) {
        String msg = joinMessage(msgs);
        NetworkLog.write(LOG_TAG + tag + msg, Log.DEBUG);
        if (Environments.DEBUG) {
            Log.d(tag, msg);
        }
    }

    /**
     * Two or more arguments are joined with single spaces, so ("load", 3) gives "load 3"; one
     * argument uses its toString, and no arguments or a lone null give an empty string.
     */
    private static String joinMessage(Object... msgs) {
        if (msgs.length > 1) {
            return TextUtils.join(" ", msgs);
        } else {
            Object msg = null;
            if (msgs.length == 1) {
                msg = msgs[0];
            }
            return msg == null ? "" : msg.toString();
        }
    }

    /**
     * The throwable's message is appended to the persisted line, but the full stack trace reaches
     * only Logcat in debug builds.
     */
    public static void e(String tag, Throwable throwable, Object... msgs) {
        String msg = joinMessage(msgs);
        NetworkLog.write(LOG_TAG + tag + msg + throwable.getMessage(), Log.DEBUG);
        if (Environments.DEBUG) {
            Log.e(tag, msg, throwable);
        }
    }

    public static void babel(String msg, Throwable throwable) {
        // A null throwable is written as an empty message rather than failing, and the stack-trace
        // string below stays empty.
        i(TAG, String.format("%s throwable:%s ", msg, throwable != null ? throwable.getMessage() : ""));
        String errorString = "";
        if (throwable != null) {
            StringWriter writer = new StringWriter();
            throwable.printStackTrace(new PrintWriter(writer));
            errorString = writer.toString();
        }

        Map<String, Object> rtLog = new HashMap<>(1);
        rtLog.put(LOG_TAG, msg);
        Babel.logRT(BABEL_TAG, errorString, rtLog);
    }

    public static void babelLog(String tag, String logContent) {
        Map<String, Object> rtLog = new HashMap<>(1);
        rtLog.put(LOG_TAG, tag);
        Babel.logRT(LOG_TAG, logContent, rtLog);
    }

    public static void println(String tag, Object... msgs) {
        // Any Throwable raised while building or writing the line is caught and printed, so this
        // method never throws to its caller.
        try {
            String msg = joinMessage(msgs);
            NetworkLog.write(LOG_TAG + tag + msg, Log.DEBUG);
            if (Environments.DEBUG) {
                System.out.println(tag + " " + msg);
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    public static void logan(String tag, Object... msgs) {
        String msg = joinMessage(msgs);
        NetworkLog.write(LOG_TAG + tag + msg, Log.DEBUG);

        if (Environments.DEBUG) {
            // The caller's tag goes into the message text here, while the Logcat tag is always the
            // fixed TAG.
            Log.d(TAG, tag + "  " + msg);
        }
    }
}
