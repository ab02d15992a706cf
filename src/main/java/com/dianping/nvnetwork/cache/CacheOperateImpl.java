/*
 * Two-level cache: an in-memory LruCache sits in front of a DiskLruCache, and both are keyed by
 * the MD5 of the caller's key. get checks memory first and then disk; a disk hit is returned
 * without being copied into memory. put writes to memory and then to disk, and remove and clear
 * act on both levels. If the disk cache cannot be opened or reopened, diskCache is null and the
 * object works with memory alone.
 */
package com.dianping.nvnetwork.cache;

import android.content.Context;
import android.util.LruCache;

import com.jakewharton.disklrucache.DiskLruCache;
import com.dianping.nvnetwork.util.Log;
import com.meituan.android.paladin.b;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 实现缓存
 */
public class CacheOperateImpl implements ICacheOperate {

    private static final String TAG = "CacheOperateImpl";

    /**
     * 10 * 1024 * 1024 is 10,485,760 bytes of disk. The memory limit counts entries, because
     * sizeOf is not overridden and each entry counts as 1.
     */
    private static final long REASONABLE_DISK_SIZE = 10 * 1024 * 1024;
    private static final int REASONABLE_MEM_ENTRIES = 100;

    static {
        b.a("8d81505b59ac62c4055a2869809484ee");
    }

    private DiskLruCache diskCache;
    private LruCache<String, Cache> memoryCache;

    public CacheOperateImpl(File cacheDir, long maxDiskSize, int maxMemEntries) {
        // The second argument to open is the app version given to DiskLruCache, which discards
        // existing entries when it differs from the version recorded in the directory.
        try {
            // Each disk entry has 4 slots: 0 time, 1 header JSON ("" for none), 2 data length, 3 data bytes. get
            // and put must agree on this layout.
            diskCache = DiskLruCache.open(cacheDir, 2, 4, maxDiskSize);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            diskCache = null;
        }

        memoryCache = new LruCache<String, Cache>(maxMemEntries);
    }

    public static CacheOperateImpl createInstance(Context context, String namespace) {
        // Each namespace gets its own directory under the app cache dir, so caches with different
        // namespaces never see each other's entries.
        File cacheDir = new File(context.getCacheDir(), namespace);
        return new CacheOperateImpl(cacheDir, REASONABLE_DISK_SIZE, REASONABLE_MEM_ENTRIES);
    }

    @Override
    public Cache get(String key) {
        // step 1: find in memory cache
        String md5 = MD5.getMD5(key);
        // A memory hit returns the stored Cache object itself, so changing its public fields
        // changes the cached entry.
        Cache cache = memoryCache.get(md5);
        if (cache != null) {
            Log.d(TAG, "memory hit!");
            return cache;
        }

        // step 2: find in disk cache
        if (diskCache == null) {
            return null;
        }
        InputStream is = null;
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = diskCache.get(md5);
            if (snapshot == null) {
                return null;
            }

            Log.d(TAG, "disk hit!");
            long time = Long.parseLong(snapshot.getString(0));
            String header = snapshot.getString(1);
            // put stores a null header as an empty string, so the empty string is turned back into
            // null here.
            if (header.isEmpty()) {
                header = null;
            }
            int size = Integer.parseInt(snapshot.getString(2));
            // A stored length of 0 or less counts as a miss, so an empty body is never returned.
            if (size <= 0) {
                return null;
            }
            is = snapshot.getInputStream(3);
            byte[] data = new byte[size];
            // The body must arrive in one read that fills the whole array; a shorter read counts
            // as a miss.
            if (is.read(data) != size) {
                return null;
            }

            return new Cache(key, data, time, header);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ignored) {
            }
        }

        return null;
    }

    @Override
    public synchronized int put(Cache cache) {
        if (cache == null) {
            return -1;
        }

        String md5 = MD5.getMD5(cache.key);

        // step 1: put in memory cache
        memoryCache.put(md5, cache);

        // step 2: put in disk cache
        if (diskCache != null) {
            DiskLruCache.Editor editor = null;
            OutputStream os = null;
            try {
                editor = diskCache.edit(md5);
                // DiskLruCache gives no editor while another edit of the same key is open, and the
                // disk write is then skipped.
                if (null == editor) {
                    return 0;
                }
                editor.set(0, String.valueOf(cache.time));
                editor.set(1, cache.header == null ? "" : cache.header);
                // For example, a 2048-byte body stores "2048" in slot 2, and get uses that value
                // to size its read buffer.
                editor.set(2, String.valueOf(cache.data == null ? 0 : cache.data.length));
                os = editor.newOutputStream(3);
                os.write(cache.data);
                // The stream is closed before commit so that the bytes are written out first.
                os.close();
                editor.commit();
                return 1;
            } catch (Exception e) {
                e.printStackTrace();
                // On any failure the edit is aborted, which leaves the earlier disk entry for the
                // key, if there is one, in place.
                if (editor != null) {
                    try {
                        editor.abort();
                    } catch (Exception ignored) {
                    }
                }
            } finally {
                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException ignored) {
                }
            }
        }

        return 0;
    }

    @Override
    public void remove(String key) {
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
                // Memory is cleared first. The disk cache is then closed, its directory emptied,
                // and it is reopened empty.
                File cacheDir = diskCache.getDirectory();
                long maxDiskSize = diskCache.getMaxSize();
                diskCache.delete();
                diskCache = DiskLruCache.open(cacheDir, 2, 4, maxDiskSize);
            } catch (IOException e) {
                e.printStackTrace();
                diskCache = null;
            }
        }
    }

    private void deleteContents(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IOException("not a readable directory: " + dir);
        }

        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            if (!file.delete()) {
                throw new IOException("failed to delete file: " + file);
            }
        }
    }
}
