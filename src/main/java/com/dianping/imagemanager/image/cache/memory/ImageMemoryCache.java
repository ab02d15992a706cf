/*
 * Keeps decoded bitmaps in memory in two LRU caches owned by one lazily created singleton: a
 * default cache bounded by total bitmap bytes and an icon cache bounded at 50 entries. init sizes
 * the default cache from the device memory class; if init never ran, the first cache access builds
 * both caches with a 10 MB default. put sends ICON entries to the icon cache and every other
 * bucket to the default cache. get searches the bucket's cache first, falls back to the other
 * cache, and reports hit or miss with timing to monitoring. getFromCache may evict an entry and
 * return null when its bitmap is recycled or too small for the requested size.
 */
package com.dianping.imagemanager.image.cache.memory;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.LruCache;

import com.dianping.imagemanager.base.DPImageEnvironment;
import com.dianping.imagemanager.image.cache.CacheBucket;
import com.dianping.imagemanager.utils.MonitorUtils;

import java.util.Map;

public class ImageMemoryCache {
    private static final String TAG = "ImageMemoryCache";
    /**
     * Fallback byte budget of 10 MB, used when the memory class can't be read or a cache is used
     * before init.
     */
    private static final int DEFAULT_MEMORY_SIZE = 10 * 1024 * 1024;
    /**
     * Read by init to choose the large or the normal memory class; it only has effect before the
     * caches are built.
     */
    public static boolean considerLargeHeap = true;
    private LruCache<String, MemoryCacheEntry> defaultCache;
    private LruCache<String, MemoryCacheEntry> iconCache;
    private boolean isInited = false;
    /**
     * Last computed sum of icon bitmap bytes, refreshed only by getIconMemoryUsage(true).
     */
    private long iconMemoryUsage;

    private ImageMemoryCache() {
    }

    /**
     * Holder-class idiom: INSTANCE is created on the first call, and class initialization makes
     * sure only one is built.
     */
    public static ImageMemoryCache getInstance() {
        return ImageMemoryCacheInnerClass.INSTANCE;
    }

    public void init(Context context) {
        // Once the caches exist, including after the lazy fallback build, later calls do nothing.
        if (!isInited) {
            try {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                int memoryClass = considerLargeHeap ?
                        activityManager.getLargeMemoryClass() : activityManager.getMemoryClass();
                // memoryClass is in megabytes and shifting by 16 multiplies by 65536, giving one
                // sixteenth of it in bytes; a 256 MB class yields 16777216 bytes.
                int memSize = memoryClass << 16;
                initMemorySize(memSize);
            } catch (Throwable t) {
                initMemorySize(DEFAULT_MEMORY_SIZE);
            }
        }
    }

    private void initMemorySize(int memSize) {
        // sizeOf returns bitmap bytes, so memSize acts as a byte budget; entries without a bitmap
        // count as zero.
        defaultCache = new LruCache<String, MemoryCacheEntry>(memSize) {
            @Override
            protected int sizeOf(String key, MemoryCacheEntry entry) {
                if (entry == null || entry.bitmap == null) {
                    return 0;
                }

                Bitmap bitmap = entry.bitmap;
                int size;
                // For a recycled bitmap on API 26 or later, the size is row bytes times height
                // rather than getByteCount.
                if (bitmap.isRecycled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    size = bitmap.getRowBytes() * bitmap.getHeight();
                } else {
                    size = bitmap.getByteCount();
                }
                return size;
            }
        };
        // No sizeOf override here, so each entry counts as 1 and 50 is an entry limit, not bytes.
        iconCache = new LruCache<String, MemoryCacheEntry>(50);
        isInited = true;
    }

    private LruCache<String, MemoryCacheEntry> defaultCache() {
        // If init never ran, both caches are built here with the 10 MB default before use.
        if (!isInited || defaultCache == null || iconCache == null) {
            initMemorySize(DEFAULT_MEMORY_SIZE);
        }
        return defaultCache;
    }

    private LruCache<String, MemoryCacheEntry> iconCache() {
        if (!isInited || defaultCache == null || iconCache == null) {
            initMemorySize(DEFAULT_MEMORY_SIZE);
        }
        return iconCache;
    }

    public boolean put(String key, CacheBucket cacheBucket, Bitmap bitmap, boolean isSrcAnimatedImage) {
        // Passing -1 as the source size marks the origin dimensions as unknown, which turns off
        // the width and height reload checks in getFromCache.
        return put(key, cacheBucket, bitmap, isSrcAnimatedImage, -1, -1);
    }

    public boolean put(String key, CacheBucket cacheBucket, Bitmap bitmap, boolean isSrcAnimatedImage, int srcWidth, int srcHeight) {
        // Returns false without storing when the global memory cache is off or key or bitmap is
        // null; true means the entry was stored.
        if (!DPImageEnvironment.getInstance().isGlobalMemCacheEnabled()) {
            return false;
        }
        if (key == null || bitmap == null) {
            return false;
        }
        MemoryCacheEntry entry = new MemoryCacheEntry();
        entry.bitmap = bitmap;
        entry.isSrcAnimatedImage = isSrcAnimatedImage;
        entry.originWidth = srcWidth;
        entry.originHeight = srcHeight;
        // Every bucket other than ICON, including HOMEPAGE and null, goes to the default cache.
        if (CacheBucket.ICON == cacheBucket) {
            iconCache().put(key, entry);
        } else {
            defaultCache().put(key, entry);
        }
        return true;
    }

    public Bitmap get(String key, CacheBucket cacheBucket, boolean onlyAllowRgb565, boolean allowAnimated) {
        // A request size of 0 by 0 means no particular size was asked for, and mismatches never
        // force a reload.
        return get(key, cacheBucket, onlyAllowRgb565, allowAnimated, false, 0, 0);
    }

    public Bitmap get(String key, CacheBucket cacheBucket, boolean onlyAllowRgb565, boolean allowAnimated,
                      boolean reloadWhenSizeNotMatch, int requestWidth, int requestHeight) {
        if (!DPImageEnvironment.getInstance().isGlobalMemCacheEnabled()) {
            return null;
        }
        if (key == null) {
            return null;
        }
        CacheBucket cacheReportKey;
        LruCache<String, MemoryCacheEntry> funcCache, reCache;
        // The bucket only picks which cache is searched first; on a miss the other one is
        // searched, so a key stored under either bucket can still be found.
        if (CacheBucket.ICON == cacheBucket) {
            cacheReportKey = CacheBucket.ICON;
            funcCache = iconCache();
            reCache = defaultCache();
        } else {
            cacheReportKey = CacheBucket.DEFAULT;
            funcCache = defaultCache();
            reCache = iconCache();
        }
        long startGetTime = System.currentTimeMillis();
        // 先从funcCache中寻找有没有
        Bitmap bitmap = getFromCache(key, funcCache, onlyAllowRgb565, allowAnimated, reloadWhenSizeNotMatch,
                requestWidth, requestHeight);
        if (bitmap == null) {
            bitmap = getFromCache(key, reCache, onlyAllowRgb565, allowAnimated, reloadWhenSizeNotMatch,
                    requestWidth, requestHeight);
        }
        long useTime = System.currentTimeMillis() - startGetTime;
        // Reports under memCacheHit.icon or memCacheHit.default, with 200 for a hit, -1 for a
        // miss, and the lookup time in milliseconds.
        MonitorUtils.monitorInCustomSampling("memCacheHit." + cacheReportKey.toString().toLowerCase(), bitmap == null ? -1 : 200, 0, 0, (int) useTime, 5, 1 * 10000);
        return bitmap;
    }

    private Bitmap getFromCache(String key, LruCache<String, MemoryCacheEntry> funcCache, boolean onlyAllowRgb565,
                                boolean allowAnimated, boolean reloadWhenSizeNotMatch, int requestWidth, int requestHeight) {
        MemoryCacheEntry cacheEntry = funcCache.get(key);
        Bitmap bitmap = null;
        if (cacheEntry != null && cacheEntry.bitmap != null) {
            bitmap = cacheEntry.bitmap;
            // A recycled bitmap can't be drawn, so its entry is evicted and the lookup misses.
            if (bitmap.isRecycled()) {
                funcCache.remove(key);
                return null;
            }
            // Config and animation mismatches return null but leave the entry in place for other
            // callers.
            if (onlyAllowRgb565 && bitmap.getConfig() != Bitmap.Config.RGB_565) {
                return null;
            }
            if (!allowAnimated && cacheEntry.isSrcAnimatedImage) {
                return null;
            }
            if (bitmap != null) {
                // 只有bitmap不为null，并且bitmap没有超出maxTextureSize，才需要做进一步的校验，否则直接取就可以了
                boolean needCheckbitmap = bitmap.getWidth() < DPImageEnvironment.getInstance().getMaxBitmapDecodeSize()
                        && bitmap.getHeight() < DPImageEnvironment.getInstance().getMaxBitmapDecodeSize();
                // Bitmaps at or above the maximum decode size in either dimension are returned
                // without any size check.
                if (!needCheckbitmap) {
                    return bitmap;
                }

                boolean needReload = false;
                int psize = -1;
                // With no requested size, a width that differs from the origin width (including an
                // unknown origin of -1) causes a reload only when reloadWhenSizeNotMatch is set.
                if (requestWidth == 0 && requestHeight == 0 && bitmap.getWidth() != cacheEntry.originWidth) {
                    // 不需要请求强指定宽和高，希望原图加载，这个时候，判断缓存的图像是否跟原图大小一样
                    needReload = reloadWhenSizeNotMatch;
                } else if (requestWidth != 0 && bitmap.getWidth() != cacheEntry.originWidth &&
                        requestWidth > bitmap.getWidth() && cacheEntry.originWidth != -1) {
                    // 要求加载宽和高，但是width之间不匹配，且指定的宽大于缓存的宽
                    psize = requestWidth * 5 / bitmap.getWidth();
                    needReload = false;
                } else if (requestHeight != 0 && bitmap.getHeight() != cacheEntry.originHeight &&
                        requestHeight > bitmap.getHeight() && cacheEntry.originHeight != -1) {
                    // 要求加载宽和高，但是height之间不匹配，且指定的高大于缓存的高
                    psize = requestHeight * 5 / bitmap.getHeight();
                    needReload = false;
                }

                // psize is the requested size over the cached size times 5 in integer math; a
                // request of 300 against a cached width of 200 gives 1500 / 200 = 7.
                if (psize != -1) {
                    // The reported value is psize plus 200 when reloading was asked for, otherwise
                    // plus 100, for example 207 or 107.
                    MonitorUtils.monitorInCustomSampling("picMemCache.reload.size",
                            (psize + (reloadWhenSizeNotMatch ? 200 : 100)), 0, 0, 0,
                            5, 1 * 10000);
                    // Without a forced reload the cached bitmap is kept while psize is below 8,
                    // that is while the request is under 1.6 times the cached size; 300 against
                    // 200 keeps it, 320 against 200 gives 8 and reloads.
                    if (psize < 8 && !reloadWhenSizeNotMatch) {
                        return bitmap;
                    }
                    needReload = true;
                }

                // A reload evicts the entry and returns null, which lets get() try the other cache
                // and otherwise report a miss.
                if (needReload) {
                    funcCache.remove(key);
                    return null;
                }
            }
        }
        return bitmap;
    }

    /**
     * Empties both caches, building them first if needed; any exception is printed and swallowed.
     */
    public void clear() {
        try {
            defaultCache().evictAll();
            iconCache().evictAll();
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Reads the cache fields directly instead of through the lazy accessors, so the caches must
     * already exist; the icon byte figure is recomputed on every call.
     */
    public String toDebugInfo() {
        String defaultInfo = "<default>:\n current memory size (in bytes) = " + defaultCache.size()
                + "\n entry counts = " + defaultCache.snapshot().size()
                + "\n max memory size (in bytes) = " + defaultCache.maxSize()
                + "\n createCount = " + defaultCache.createCount()
                + "\n putCount = " + defaultCache.putCount()
                + "\n hitCount = " + defaultCache.hitCount()
                + "\n missCount = " + defaultCache.missCount()
                + "\n evictionCount = " + defaultCache.evictionCount();
        String iconInfo = "<icon>:\n current memory usage (in bytes) = " + getIconMemoryUsage(true)
                + "\n current entry counts = " + iconCache.size()
                + "\n max entry counts = " + iconCache.maxSize()
                + "\n createCount = " + iconCache.createCount()
                + "\n putCount = " + iconCache.putCount()
                + "\n hitCount = " + iconCache.hitCount()
                + "\n missCount = " + iconCache.missCount()
                + "\n evictionCount = " + iconCache.evictionCount();
        return defaultInfo + "\n\n" + iconInfo;
    }

    /**
     * Byte total of the default cache as measured by its sizeOf; needs the caches to exist.
     */
    public long getDefaultMemoryUsage() {
        return defaultCache.size();
    }

    /**
     * true sums bytes over a snapshot of the icon cache with the same rule as sizeOf and stores
     * the total; false returns the last stored total, which is 0 until first computed.
     */
    public long getIconMemoryUsage(boolean reCalculate) {
        // 这部分有对象拷贝，计算量比较大，因此仅在reCalculate为true时才会重新计算
        if (reCalculate) {
            long txbSize = 0L;
            Map<String, MemoryCacheEntry> entries = iconCache.snapshot();
            for (MemoryCacheEntry entry : entries.values()) {
                if (entry == null || entry.bitmap == null) {
                    continue;
                }
                int size;
                Bitmap bitmap = entry.bitmap;
                if (bitmap.isRecycled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    size = bitmap.getRowBytes() * bitmap.getHeight();
                } else {
                    size = bitmap.getByteCount();
                }
                txbSize += size;
            }
            iconMemoryUsage = txbSize;
            return iconMemoryUsage;
        } else {
            return iconMemoryUsage;
        }
    }

    private static class ImageMemoryCacheInnerClass {
        static final ImageMemoryCache INSTANCE = new ImageMemoryCache();
    }
}
