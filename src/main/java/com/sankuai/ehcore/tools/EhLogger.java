package com.sankuai.ehcore.tools;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.sankuai.ehcore.debug.LogcatDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * The enhanced container's log: messages go to the system log and to the debug log dialog;
 * page events (reportLog) carry the time since their timer was marked.
 */
public class EhLogger {
    private static final String TAG = "EHCore";
    /** The reports go to the system log, which needs no set-up. */
    public static void initBabel(Context appContext) {
    }

    public static void logInfo(String... messages) {
        String message = TextUtils.join(" ", messages);
        Log.i(TAG, message);
        LogcatDialog.appendLog(message);
    }

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
        LogcatDialog.appendLog("ERROR " + message);
    }

    public static void logDetail(String title, Object detail) {
        logInfo(title + ": " + detail);
    }

    /** A page event: its params, and the milliseconds since the timer of its name was marked. */
    public static void reportLog(String tag, String name, Map<String, Object> params, boolean explicit) {
        long elapsed = ElapsedTimer.elapsed(name);
        if (elapsed >= 0) {
            params.put("duration", elapsed);
        }
        String line = tag + " " + name + " " + params;
        if (explicit) {
            Log.i(TAG, line);
        } else {
            Log.d(TAG, line);
        }
        LogcatDialog.appendLog(line);
    }

    public static class ParamBuilder {
        private final Map<String, Object> params = new HashMap<>();

        public ParamBuilder put(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public ParamBuilder putAll(Map<String, Object> values) {
            if (values != null) {
                params.putAll(values);
            }
            return this;
        }

        public Map<String, Object> build2() {
            return params;
        }
    }

    /** Named start times of the steps a page reports the duration of. */
    public static class ElapsedTimer {
        private static final Map<String, Long> MARKS = new HashMap<>();

        public static synchronized void mark(String name) {
            MARKS.put(name, SystemClock.elapsedRealtime());
        }

        static synchronized long elapsed(String name) {
            Long start = MARKS.get(name);
            return start == null ? -1 : SystemClock.elapsedRealtime() - start;
        }

        public static synchronized void clear() {
            MARKS.clear();
        }
    }
}
