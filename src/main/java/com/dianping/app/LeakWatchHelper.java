/*
 * Gates LeakCanary installation on a boolean kept in the private "leak_watch" preferences, which
 * reads as true when never written. installLeakCanary installs only when that flag is on and the
 * context is an Application, and getRefWatcher hands out whatever watcher that left behind. A
 * value written by leakWatchStatusSwitch takes effect only on a later installLeakCanary call.
 */
package com.dianping.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.meituan.android.paladin.b;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

public class LeakWatchHelper {
    private static final String TAG = LeakWatchHelper.class.getSimpleName();
    private static final String WATCH_PREF_NAME = "leak_watch";
    private static final String WATCH_TOGGLE = "watch_toggle";

    /**
     * Starts as LeakCanary's no-op watcher, so callers get a non-null watcher even when
     * installation is skipped.
     */
    private static RefWatcher mWatcher = RefWatcher.DISABLED;
    static {
        b.a("97200622906ff0b001db3f92476a076f");
    }

    public static void installLeakCanary(Context context) {
        if (leakWatchOn(context)
                && (context instanceof Application)) {
            mWatcher = LeakCanary.install((Application)context);
        }
    }

    public static RefWatcher getRefWatcher() {
        return mWatcher;
    }

    public static boolean leakWatchOn(Context context) {

        SharedPreferences preferences = context.getSharedPreferences(WATCH_PREF_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(WATCH_TOGGLE, true);
    }

    public static void leakWatchStatusSwitch(Context context, boolean watchOn) {
        SharedPreferences preferences = context.getSharedPreferences(WATCH_PREF_NAME, Context.MODE_PRIVATE);
        // apply() writes asynchronously; the current watcher is neither replaced nor disabled by
        // this call.
        preferences.edit().putBoolean(WATCH_TOGGLE, watchOn).apply();
    }

}
