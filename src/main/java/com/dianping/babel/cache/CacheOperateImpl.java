/*
 * Two-level cache keyed by the MD5 of each caller's key: an in-memory LruCache of Cache objects
 * sits in front of a DiskLruCache that stores each entry as separate values. get checks memory
 * first and falls back to disk, and a disk hit is rebuilt into a new Cache without being copied
 * back into memory. put writes memory first, then disk, and remove and clear act on both levels.
 * If the disk cache fails to open, or fails to reopen after clear, diskCache stays null and the
 * object works from memory alone from then on.
 */
package com.dianping.babel.cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.LruCache;

import com.dianping.nvnetwork.cache.MD5;
import com.jakewharton.disklrucache.DiskLruCache;
import com.dianping.util.Log;
import com.meituan.android.paladin.b;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CacheOperateImpl implements ICacheOperate {
    private static final String TAG = "CacheOperateImpl";

    private DiskLruCache diskCache;
    /**
     * Passed to DiskLruCache.open both here and when clear reopens the store; a different version
     * from an earlier run makes DiskLruCache discard its old entries.
     */
    private int appVersion;
    private LruCache<String, Cache> memoryCache;
    /**
     * Defaults used by createInstance: 2 * 1024 * 1024 = 2,097,152 bytes on disk and 100 entries
     * in memory.
     */
    private static final long REASONABLE_DISK_SIZE = 2 * 1024 * 1024;
    private static final int REASONABLE_MEM_ENTRIES = 100;

    static {
        b.a("91f5e75e7908eed37edf501ccea7f6cf");
    }

    public CacheOperateImpl(Context context, File directory, long diskSize, int memEntries) {
        try {
            // Each disk entry has four values: 0 time, 1 header ("" for none), 2 data length, 3 data bytes. get
            // and put must keep these indices.
            appVersion = getAppVersion(context);
            diskCache = DiskLruCache.open(directory, appVersion, 4, diskSize);
        } catch (IOException e) {
            // The instance stays usable after this failure, because every disk path checks
            // diskCache for null first.
            com.dianping.util.Log.e(TAG, e.getMessage());
            diskCache = null;
        }

        // LruCache counts each entry as size 1 unless sizeOf is overridden, so memEntries is an
        // entry count, not a byte size.
        memoryCache = new LruCache<>(memEntries);
    }

    public static CacheOperateImpl createInstance(Context context, String cacheName) {
        // Each cacheName gets its own subdirectory of the app cache directory, so instances with
        // different names never share disk entries.
        return new CacheOperateImpl(context, new File(context.getCacheDir(), cacheName), REASONABLE_DISK_SIZE, REASONABLE_MEM_ENTRIES);
    }

    private int getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Falls back to version 1 when the package lookup fails.
        return 1;
    }

    @Override
    public Cache get(String key) {
        // Both levels are keyed by the MD5 of the key rather than the key itself; for a disk hit,
        // the returned Cache takes its key from this argument.
        String md5 = MD5.getMD5(key);

        // find in memory
        Cache cache = memoryCache.get(md5);
        if (cache != null) {
            com.dianping.util.Log.d(TAG,"memory hit!");
            return cache;
        }

        if (diskCache == null) {
            return null;
        }

        // find in disk
        InputStream input = null;
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = diskCache.get(md5);
            if (snapshot == null) {
                return null;
            }
            com.dianping.util.Log.d(TAG,"disk hit!");
            long time = Long.parseLong(snapshot.getString(0));
            String header = snapshot.getString(1);;
            // An empty header on disk stands for null, matching how put writes a null header.
            if (header.isEmpty()) {
                header = null;
            }
            int len = Integer.parseInt(snapshot.getString(2));
            // A stored length of 0 means put had no data, so such an entry counts as a miss on
            // disk and a Cache with null data can only come back from memory.
            if (len <= 0) {
                return null;
            }
            input = snapshot.getInputStream(3);
            byte[] data = new byte[len];
            // This is a single read call; if it returns fewer than len bytes, the entry is treated
            // as a miss.
            if (input.read(data) != len) {
                return null;
            }

            return new Cache(key, data, time, header);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early returns above, so the snapshot is always
            // released.
            if (snapshot != null) {
                snapshot.close();
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {

                }
            }
        }
        return null;
    }

    @Override
    synchronized public int put(Cache cache) {
        if (cache == null) {
            return -1;
        }
        String md5 = MD5.getMD5(cache.key);
        /* cache in memory */
        memoryCache.put(md5, cache);

        if (diskCache == null) {
            return 0;
        }

        /* cache on disk */
        OutputStream os = null;
        DiskLruCache.Editor editor = null;

        try {
            editor = diskCache.edit(md5);
            // DiskLruCache returns null while another edit of the same entry is open, so this
            // write is skipped and the entry lives in memory only.
            if (editor == null) {
                return 0;
            }
            editor.set(0, String.valueOf(cache.time));
            editor.set(1, cache.header == null ? "" : cache.header);
            editor.set(2, String.valueOf(cache.data == null? 0: cache.data.length));
            if (cache.data != null) {
                os = editor.newOutputStream(3);
                os.write(cache.data);
                os.close();
            }
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            // Aborting releases the entry so a later edit of the same key can proceed.
            if (editor != null) {
                try {
                    editor.abort();
                } catch (Exception ignored) {
                }
            }
            return 0;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {

                }
            }
        }
        return 1;
    }

    @Override
    public void remove(String key) {
        // Removes the entry from both levels; a disk failure is only logged, and the memory entry
        // is already gone by then.
        memoryCache.remove(MD5.getMD5(key));
        if (diskCache != null) {
            try {
                diskCache.remove(MD5.getMD5(key));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void clear() {
        memoryCache.evictAll();

        if (diskCache != null) {
            try {
                // Closes the disk cache, deletes everything under its directory, then reopens it
                // empty.
                File directory = diskCache.getDirectory();
                // The size limit is read before delete so that the reopened store keeps the same
                // limit.
                long maxSize = diskCache.getMaxSize();
                diskCache.delete();
                diskCache = DiskLruCache.open(directory, appVersion, 4, maxSize);
            } catch (IOException e) {
                e.printStackTrace();
                // If reopening fails, the disk level is dropped and later calls use memory only.
                diskCache = null;
            }
        }
    }

    private void deleteContents(File f) throws IOException {
        File[] files = f.listFiles();
        if (files == null) {
            throw new IOException("not a readable directory: " + f);
        }
        for (File child : files) {
            if (child.isDirectory()) {
                deleteContents(child);
            }
            if (!child.delete()) {
                throw new IOException("failed to delete file: " + child);
            }
        }
    }
}
