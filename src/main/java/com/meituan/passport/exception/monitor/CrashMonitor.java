package com.meituan.passport.exception.monitor;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What passport's crash and error reports carry: the passport screen last opened, the values its
 * flows note (the last logout, the kind of the last SMS sign-in, ...); a reported error is logged
 * with them.
 */
public final class CrashMonitor {

    private static final String TAG = "PassportCrashMonitor";
    private static final CrashMonitor INSTANCE = new CrashMonitor();

    private final Map<String, String> extras = new LinkedHashMap<>();
    private volatile String screen;

    private CrashMonitor() {
    }

    public static CrashMonitor getInstance() {
        return INSTANCE;
    }

    /** Passport starts in the app: reports from now on name the app they come from. */
    public static void init(Context context) {
        INSTANCE.putExtra("app", context.getPackageName());
    }

    /** A passport screen opened: errors from now on are told as happening on it. */
    public static void register(Activity activity) {
        INSTANCE.screen = activity.getClass().getName();
    }

    /** A value the next reports carry. */
    public synchronized void putExtra(String key, String value) {
        extras.put(key, value);
    }

    /** An event of a flow, kept as the latest of its kind. */
    public void record(String event, String detail) {
        putExtra(event, detail);
    }

    /** An error a flow could not deal with: logged with the screen and the values noted. */
    public void report(Throwable error) {
        String carried;
        synchronized (this) {
            carried = extras.toString();
        }
        Log.w(TAG, "screen=" + screen + " " + carried, error);
    }
}
