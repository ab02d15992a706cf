/*
 * Serializes recorded view actions to JSON with Gson and writes each one to the Logan log under a
 * fixed type number. Callers share one lazily created instance, and save is the only method that
 * does any work.
 */
package com.dianping.base.app;

import com.dianping.networklog.Logan;
import com.google.gson.Gson;
import com.meituan.android.hplus.overwatch.track.action.Recorder;
import com.meituan.android.hplus.overwatch.track.event.RecordViewAction;
import com.meituan.android.hplus.overwatch.track.store.ActionStore;

public final class LoganStore implements ActionStore {
    /**
     * Volatile so that the double-checked lock in getInstance gives other threads a fully
     * constructed instance; the second null check inside the lock stops two racing threads from
     * each building one.
     */
    private static volatile LoganStore mInstance;
    private static final int LOGAN_TYPE = 29;

    static {
        com.meituan.android.paladin.b.a("4dac132f1558a243698f1f4930627d6b");
    }

    private LoganStore() {
    }

    public static LoganStore getInstance() {
        if (mInstance == null) {
            synchronized (LoganStore.class) {
                if (mInstance == null) {
                    mInstance = new LoganStore();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void save(RecordViewAction recordViewAction) {
        // Writes only while Recorder.enabled is set; otherwise the action is dropped.
        if (Recorder.enabled) {
            Logan.w(new Gson().toJson(recordViewAction), LOGAN_TYPE);
        }
    }
}
