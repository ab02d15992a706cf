/*
 * Appends each saved action as one Gson JSON line to recorder.txt in the app cache directory, but
 * only while Recorder.enabled is true. It is a lazily created singleton; init must be called with
 * a non-null Context before save, because until then filePath is null, FileUtil2 fails on it, and
 * the failure is swallowed, so nothing is written.
 */
package com.meituan.android.hplus.overwatch.track.store;

import android.content.Context;

import com.google.gson.Gson;
import com.meituan.android.hplus.overwatch.track.action.Recorder;
import com.meituan.android.hplus.overwatch.track.event.RecordViewAction;
import com.meituan.android.hplus.overwatch.track.util.FileUtil2;

import java.io.File;

public final class FileActionStore implements ActionStore {
    private static volatile FileActionStore instance;
    private String filePath;

    static {
        com.meituan.android.paladin.b.a("ba2c9d1e11b88b99243ff93f88627d3d");
    }

    public static FileActionStore getInstance() {
        // Double-checked locking: the volatile field makes a fully built instance visible to other
        // threads, and the lock is taken only on first use.
        if (instance == null) {
            synchronized (FileActionStore.class) {
                if (instance == null) {
                    instance = new FileActionStore();
                }
            }
        }
        return instance;
    }

    private FileActionStore() {
    }

    public void init(Context context) {
        // A null context leaves any earlier path unchanged; only the path string is kept, never
        // the context.
        if (context != null) {
            filePath = context.getApplicationContext().getCacheDir().getAbsolutePath() +
                    File.separator + "recorder.txt";
        }
    }

    @Override
    public void save(RecordViewAction action) {
        if (Recorder.enabled) {
            // Gson's default compact output escapes line breaks inside strings, so each action
            // takes exactly one line of the file.
            FileUtil2.appendLine(filePath, new Gson().toJson(action));
        }
    }
}
