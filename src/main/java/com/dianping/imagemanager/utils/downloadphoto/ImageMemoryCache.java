package com.dianping.imagemanager.utils.downloadphoto;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.dianping.cache.LruCache;

/**
 * MemoryCache will hold the in-memory cache, we use one memory cache to achieve all app activities so it's a app level cache
 */
public class ImageMemoryCache {
    private static final String TAG = ImageMemoryCache.class.getSimpleName();
    private static final int DEFAULT_MEM_CACHE_MAX_SIZE = 10 * 1024 * 1024;
    private LruCache<String, Bitmap> cache;
    private boolean isInited = false;

    private static class ImageMemoryCacheInnerClass {
        static final ImageMemoryCache INSTANCE = new ImageMemoryCache();
    }

    private ImageMemoryCache() {
    }

    /**
     * get the instance
     *
     * @return the instance of ImageMemoryCache
     */
    public static ImageMemoryCache getInstance() {
        return ImageMemoryCacheInnerClass.INSTANCE;
    }


    /**
     * This only takes effect the first time. If get, put or clear ran earlier, the 10 MB default
     * is already installed and this call is ignored.
     */
    public void init(Context context) {
        if (!isInited) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // getMemoryClass() is in megabytes, and shifting left by 16 gives one sixteenth of it
            // in bytes. For example, 64 << 16 = 4,194,304 bytes, which is 4 MB.
            final int maxMemory = activityManager.getMemoryClass() << 16;
            cache = new LruCache<String, Bitmap>(maxMemory) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value != null ? value.getByteCount() : 0;
                }
            };
            isInited = true;
        }
    }

    private LruCache<String, Bitmap> cache() {
        // This lazy fallback lets the cache work even if init(Context) was never called.
        if (!isInited || cache == null) {
            initMemCacheSize(DEFAULT_MEM_CACHE_MAX_SIZE);
        }
        return cache;
    }

    private void initMemCacheSize(int maxMemory) {

        cache = new LruCache<String, Bitmap>(maxMemory) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value != null ? value.getByteCount() : 0;
            }
        };
        isInited = true;
    }

    public boolean put(String key, Bitmap b) {
        if (key == null) {
            return false;
        }
        cache().put(key, b);
        return true;
    }

    /**
     * get the bitmap with special url
     *
     * @param key
     *         the url refer to the bitmap
     * @return bitmap which found in the cache, if no bitmap found, return null
     */
    public Bitmap get(String key) {
        if (key == null) {
            return null;
        }
        return cache().get(key);
    }

    /**
     * clear the memory cache
     */
    public void clear() {
        cache().evictAll();
    }

}
