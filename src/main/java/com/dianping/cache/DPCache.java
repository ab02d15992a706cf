package com.dianping.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

/**
 * The app's disk cache under the name most callers use: entries of a key and a category that stay
 * valid for a time, kept by DiskCache; adds the asynchronous read and the category helpers.
 */
public class DPCache {

    /** Receives an asynchronous read: the key and its value (null when there is none). */
    public interface OnGetListener<T> {
        void onGetFinish(String key, T result);
    }

    private static final DPCache INSTANCE = new DPCache();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void init(Context context) {
        DiskCache.init(context);
    }

    public static DPCache getInstance() {
        return INSTANCE;
    }

    private DiskCache disk() {
        return DiskCache.getInstance();
    }

    public boolean put(String key, String category, byte[] data, long time) {
        return disk().put(key, category, data, time);
    }

    public boolean put(String key, String category, byte[] data, long time, boolean sync) {
        return disk().put(key, category, data, time, sync);
    }

    public boolean put(String key, String category, Parcelable data, long time) {
        return disk().put(key, category, data, time);
    }

    public boolean putSync(String key, String category, byte[] data, long time, boolean memory) {
        return disk().put(key, category, data, time, memory);
    }

    public byte[] getBytes(String key, String category, long time) {
        return disk().getBytes(key, category, time);
    }

    public byte[] getBytes(String key, String category, long time, boolean memory) {
        return disk().getBytes(key, category, time, memory);
    }

    /** Reads off the main thread and calls back on it. */
    public void getBytes(final String key, final String category, final long time, final OnGetListener<byte[]> listener) {
        disk().executor.execute(new Runnable() {
            @Override
            public void run() {
                final byte[] bytes = disk().getBytes(key, category, time, false);
                if (listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onGetFinish(key, bytes);
                        }
                    });
                }
            }
        });
    }

    public String getString(String key, String category, long time, boolean sync) {
        return disk().getString(key, category, time, sync);
    }

    public <T> T getParcelable(String key, String category, long time, Parcelable.Creator<T> creator) {
        return disk().getParcelable(key, category, time, creator);
    }

    public boolean remove(String key, String category) {
        return disk().remove(key, category);
    }

    public boolean containsKey(String key, String category, long time) {
        return disk().exists(key, category, time);
    }

    public boolean diskContainsKey(String key, String category, long time) {
        return disk().exists(key, category, time);
    }

    public String getCachedFilePath(String key, String category, long time) {
        return disk().getFilePath(key, category, time);
    }

    public void clearByCategory(String category, boolean memory, boolean disk) {
        disk().clear(category, memory, disk);
    }

    /** Keeps the category's entries when expired entries are cleared. */
    public void addIgnoreCategoryWhileClearExpiredCache(String category) {
        disk().addKeepName(category);
    }
}
