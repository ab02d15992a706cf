/*
 * Persists BreakPointInfo records in a DiskLruCache under the app cache directory, one entry per
 * task id, each holding the JSON string from BreakPointSerializer. getInstance opens the cache
 * once, using the first Context it receives. If opening fails, opened stays false and every save,
 * load and remove quietly does nothing, with load returning null.
 */
package com.dianping.starman.breakpoint;

import android.content.Context;
import android.text.TextUtils;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class BreakPointCache {

    static {
        com.meituan.android.paladin.b.a("c5af8e66ea8621f9a3281c4b35990bc7");
    }

    /**
     * Set only by openCache; every operation checks it first, so diskCache is never used while it
     * is null.
     */
    private boolean opened = false;
    private DiskLruCache diskCache;

    private static volatile BreakPointCache instance;

    private BreakPointCache() {
    }

    private void openCache(Context context) {
        File file = new File(context.getCacheDir(), "starman" + "_v" + 1);
        try {
            // Arguments are app version 1, one value per entry, and a size cap of 50 * 1024 * 1024
            // = 52428800 bytes.
            diskCache = DiskLruCache.open(file, 1, 1,
                    50 * 1024 * 1024);
            opened = true;
        } catch (IOException e) {
            opened = false;
            e.printStackTrace();
        }
    }

    public static BreakPointCache getInstance(Context context) {
        if (instance == null) {
            synchronized (BreakPointCache.class) {
                if (instance == null) {
                    // The cache is opened before the instance is published, so no thread ever sees
                    // an unopened instance; Context arguments on later calls are ignored.
                    BreakPointCache cache = new BreakPointCache();
                    cache.openCache(context);
                    instance = cache;
                }
            }
        }
        return instance;
    }

    public void saveInfo(BreakPointInfo info) {
        if (!opened) {
            return;
        }
        String key = String.valueOf(info.getTaskId());
        String value = BreakPointSerializer.serialize(info);
        OutputStream os = null;
        try {
            // DiskLruCache returns a null editor while another edit of the same key is in
            // progress; in that case this write is skipped.
            DiskLruCache.Editor edit = diskCache.edit(key);
            if (edit != null) {
                os = edit.newOutputStream(0);
                os.write(value.getBytes());
                edit.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public BreakPointInfo loadInfo(String taskId) {
        BreakPointInfo breakPointInfo = null;
        if (!opened) {
            return breakPointInfo;
        }

        String key = String.valueOf(taskId);
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = diskCache.get(key);
            // A missing key gives a null snapshot and an empty stored value is treated the same
            // way; both lead to a null result.
            String value = (snapshot != null) ? snapshot.getString(0) : null;
            if (!TextUtils.isEmpty(value)) {
                // deserialize itself returns null when required fields are absent or the JSON is
                // malformed.
                breakPointInfo = BreakPointSerializer.deserialize(value);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (snapshot != null) {
                try {
                    snapshot.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return breakPointInfo;
    }

    public void removeInfo(String taskId) {
        if (!opened) {
            return;
        }
        try {
            // Uses taskId directly as the key; for a non-null String this matches the
            // String.valueOf key that saveInfo wrote.
            diskCache.remove(taskId);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
