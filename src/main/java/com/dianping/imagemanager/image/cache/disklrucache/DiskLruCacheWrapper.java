/*
 * Caches files on disk in two size-capped stores that are opened on first use. One store lives
 * under the app's external cache directory and the other under its internal cache directory.
 * Writes go to the external store only when both disk-cache config flags are on and external
 * storage can be opened; otherwise they go to the internal store. Reads check external then
 * internal and return the first stored file. put serializes writers per key, and clear deletes
 * every open store and forgets both so the next call reopens them.
 */
package com.dianping.imagemanager.image.cache.disklrucache;

import android.content.Context;

import com.dianping.imagemanager.base.ImageConfig;
import com.dianping.imagemanager.image.cache.ImageDiskCache;
import com.dianping.imagemanager.utils.ImageLog;
import com.dianping.imagemanager.utils.ImageLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A wrapper class around {@link com.dianping.imagemanager.image.cache.disklrucache.DiskLruCache} that makes sure that only one {@link com.dianping.imagemanager.image.cache.disklrucache.DiskLruCache.Editor}
 * per key at a time is in progress.
 */
public class DiskLruCacheWrapper implements ImageDiskCache {

    private File cacheDir;
    private File externalCacheDir;

    /**
     * Both start null and are filled by their getters; getters are reached only from synchronized
     * methods, so two threads never open the same store twice.
     */
    private DiskLruCache internalCache;
    private DiskLruCache externalCache;
    /**
     * Held for the whole of put, including opening the store, so two writers for one key take
     * turns while different keys run in parallel.
     */
    private final KeyLocker keyLocker = new KeyLocker();
    private Context context;
    private final String directoryName;
    private final int maxSize;

    static {
        com.meituan.android.paladin.b.a("5ed4d7577aead2a29a012a66639f1036");
    }

    public DiskLruCacheWrapper(Context context, String directoryName, int maxSize) {
        this.context = context;
        this.directoryName = directoryName;
        this.maxSize = maxSize;
    }

    /**
     * Picks the single store that put writes to. An external open failure is logged and swallowed
     * so the write falls back to internal; only an internal open failure reaches the caller.
     */
    private synchronized DiskLruCache getDiskCache() throws IOException {
        if(isCacheEnabled()){
            try {
                DiskLruCache externalCache = getExternalCache();
                if(externalCache != null){
                    return externalCache;
                }
            } catch (IOException e) {
                ImageLogger.logInfo(DiskLruCacheWrapper.class, "open external cache error!");
            }
        }
        return getInternalCache();
    }

    /**
     * Lists the stores to search, external first when enabled, then internal. The internal store
     * is always present.
     */
    private synchronized List<DiskLruCache> getAllCaches() throws IOException {
        List<DiskLruCache> diskCaches = new ArrayList<>();
        if(isCacheEnabled()){
            try {
                DiskLruCache externalCache = getExternalCache();
                if(externalCache != null){
                    diskCaches.add(externalCache);
                }
            } catch (IOException e) {
                ImageLogger.logInfo(DiskLruCacheWrapper.class, "open external cache error!");
            }
        }
        diskCaches.add(getInternalCache());
        return diskCaches;
    }

    /**
     * Opened regardless of the config flags, with one value per entry and maxSize as the cap, so
     * it is the fallback whenever external storage is off or unavailable.
     */
    private DiskLruCache getInternalCache() throws IOException{
        if (internalCache == null) {
            cacheDir = new File(context.getCacheDir() ,directoryName);
            internalCache = DiskLruCache.open(cacheDir, 1, 1, maxSize);
        }
        return internalCache;
    }

    /**
     * Returns null without caching anything when the external directory lookup throws or yields
     * null, so every later call tries again. An IOException from opening propagates to the caller.
     */
    private DiskLruCache getExternalCache() throws IOException{
        if (externalCache == null) {
            File externalCacheRoot;
            try {
                externalCacheRoot = context.getExternalCacheDir();
            } catch (Exception e) {
                ImageLogger.logInfo(DiskLruCacheWrapper.class, "getExternalCacheDir error!");
                return null;
            }
            // external storage is not available
            if (externalCacheRoot == null) {
                return null;
            }
            externalCacheDir = new File(externalCacheRoot, directoryName);
            externalCache = DiskLruCache.open(externalCacheDir, 1, 1, maxSize);
        }
        return externalCache;
    }

    /**
     * External storage is used only when both flags are true; the internal store does not depend
     * on them.
     */
    private boolean isCacheEnabled() {
        return ImageConfig.getInstance().internalDiskCacheEnabled && ImageConfig.getInstance().externalDiskCacheEnabled;
    }

    /**
     * Drops references only; it does not close or delete anything, so callers delete first.
     */
    private synchronized void resetCaches() {
        internalCache = null;
        externalCache = null;
    }

    @Override
     public File getFile(String key) {
        File result = null;
        try {
            List<DiskLruCache> diskCaches = getAllCaches();
            // The first store holding the key wins, so an external copy hides an internal one with
            // the same key.
            for(DiskLruCache cache : diskCaches){
                DiskLruCache.Snapshot snapshot = cache.get(key);
                if(snapshot != null){
                    result = snapshot.getFile(0);
                    break;
                }
            }
            if(result != null){
                // Truncates to a whole second, for example 5678 ms becomes 5000 ms, and marks the
                // returned file as just used.
                result.setLastModified(System.currentTimeMillis()/1000*1000);
            }
        } catch (IOException e) {
            if (ImageLog.isEnabled()) {
                ImageLog.warnWithException("DiskLruCacheWrapper", "Unable to get from disk cache", e);
            }
        }
        return result;
    }

    @Override
    public void put(String key, ImageCacheWriter writer) {
        keyLocker.lock(key);
        try {
            DiskLruCache diskCache = getDiskCache();
            DiskLruCache.Editor editor = null;
            if(diskCache != null){
               editor = diskCache.edit(key);
            }
            if (editor != null) {
                try {
                    // Commit happens only when the writer reports success, so a failed or partial
                    // write never becomes visible.
                    if (writer.write(editor.getFile(0))) {
                        editor.commit();
                    }else{
                        ImageLogger.logInfo(DiskLruCacheWrapper.class, "writer.write failed!");
                    }
                } finally {
                    // Discards the edit when write returned false or threw; after a commit it does
                    // nothing.
                    editor.abortUnlessCommitted();
                }
            }else{
                ImageLogger.logError(DiskLruCacheWrapper.class, "editor == null!");
            }
        } catch (IOException e) {
            ImageLogger.logError(DiskLruCacheWrapper.class, "Unable to put to disk cache!");
        } finally {
            keyLocker.unlock(key);
        }
    }

    @Override
    public synchronized void clear() {
        try {
            List<DiskLruCache> diskCaches = getAllCaches();
            // An external store opened earlier is still deleted even if the flags or storage state
            // now keep getAllCaches from returning it.
            if(externalCache != null && !diskCaches.contains(externalCache)){
                diskCaches.add(0, externalCache);
            }
            for(DiskLruCache cache : diskCaches){
                // Each delete has its own try, so one failing store does not stop the others.
                try{
                    cache.delete();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            if (ImageLog.isEnabled()) {
                ImageLog.warnWithException("DiskLruCacheWrapper", "Unable to clear disk cache", e);
            }
        }
        // Runs even after an IOException, so the next access opens fresh stores instead of the
        // deleted ones.
        resetCaches();
    }
}
