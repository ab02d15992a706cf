/*
 * Holds idle bitmaps in two LRU caches: a default cache bounded by total bytes and an icon cache
 * bounded at 50 entries. put wraps a bitmap with its metadata and routes it by CacheBucket. get
 * searches the bucket's own cache first and then the other one, each through getFromCache, which
 * evicts recycled or too-small entries and skips entries of the wrong format or type. init sizes
 * the default cache from the device's large memory class; any accessor that finds the caches
 * missing falls back to 10 MB.
 */
package com.dianping.imagemanager.image.cache.memory;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

import com.dianping.imagemanager.base.DPImageEnvironment;
import com.dianping.imagemanager.image.cache.CacheBucket;
import com.dianping.imagemanager.image.resource.BitmapResourceWrapper;
import com.dianping.imagemanager.utils.MonitorUtils;
import com.meituan.android.paladin.b;

import java.util.Collection;
import java.util.Map;

/**
 * 非活动资源的LRU缓存，分为默认缓存（按字节计）和图标缓存（按条目计）
 */
class LruResourceCache {
    private static final String TAG = "ImageMemoryCache";

    /**
     * Fallback byte limit, used when init throws or was never called.
     */
    private static final int DEFAULT_MEMORY_SIZE = 10 * 1024 * 1024;
    private LruCache<String, BitmapResourceWrapper> defaultCache;
    private LruCache<String, BitmapResourceWrapper> iconCache;

    private long iconMemoryUsage;

    /**
     * Set by initMemorySize. Once it is true, init does nothing, so the first sizing wins.
     */
    private boolean isInited = false;

    static {
        b.a("d885df540808ab838a9d0e2b6e42fb24");
    }

    public void init(Context appContext) {
        if (!isInited) {
            try {
                ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
                int denominator = DPImageEnvironment.getInstance().getMemCachePerfEvaluationHelper().getLruSizeDenominator();
                // The large memory class is in megabytes, and shifting by 20 converts it to bytes.
                // Example: 512 MB with a denominator of 8 gives 536,870,912 / 8 = 67,108,864
                // bytes. Any throwable, including division by zero, leads to the default size.
                int memSize = (activityManager.getLargeMemoryClass() << 20) / denominator;
                initMemorySize(memSize);
            } catch (Throwable e) {
                initMemorySize(DEFAULT_MEMORY_SIZE);
            }
        }
    }

    private void initMemorySize(int i) {
        // Measuring each entry in bytes makes maxSize a byte budget; an entry without a bitmap
        // weighs 0.
        defaultCache = new LruCache<String, BitmapResourceWrapper>(i) {
            @Override
            protected int sizeOf(String key, BitmapResourceWrapper value) {
                if (value == null || value.getResource() == null) {
                    return 0;
                }
                return value.getByteCount();
            }
        };
        // Uses the default sizeOf of 1 per entry, so the limit is 50 entries whatever their byte
        // size.
        iconCache = new LruCache<>(50);
        isInited = true;
    }

    private LruCache<String, BitmapResourceWrapper> defaultCache() {
        // If either cache is missing, both are recreated at the 10 MB default, and any existing
        // contents are discarded.
        if (!isInited || null == defaultCache || null == iconCache) {    //兼容意外手段下未initMemorySize的场景
            initMemorySize(DEFAULT_MEMORY_SIZE);
        }
        return defaultCache;
    }

    private LruCache<String, BitmapResourceWrapper> iconCache() {
        if (!isInited || null == defaultCache || null == iconCache) {
            initMemorySize(DEFAULT_MEMORY_SIZE);
        }
        return iconCache;
    }

    public boolean put(String key, CacheBucket primaryCacheBucket, Bitmap bitmap,
                       boolean isSrcAnimated, int originWidth, int originHeight) {
        if (!DPImageEnvironment.getInstance().isGlobalMemCacheEnabled()) {
            return false;
        }

        if (null == key || null == bitmap || bitmap.isRecycled()) {
            return false;
        }

        BitmapResourceWrapper wrapper = new BitmapResourceWrapper(bitmap, primaryCacheBucket, isSrcAnimated, originWidth, originHeight);
        // Only the ICON bucket goes to the icon cache; every other bucket, including null, goes to
        // the default cache. A copy of the same key in the other cache is not removed.
        if (CacheBucket.ICON == primaryCacheBucket) {
            iconCache().put(key, wrapper);
        } else {
            defaultCache().put(key, wrapper);
        }

        return true;
    }

    public BitmapResourceWrapper get(String key, CacheBucket primaryCacheBucket, boolean checkBitConfig, boolean needStaticImage) {
        // Passes no source-width need and no target size, so only the recycled, format and type
        // checks can reject an entry.
        return get(key, primaryCacheBucket, checkBitConfig, needStaticImage, false, 0, 0);
    }

    public BitmapResourceWrapper get(String key, CacheBucket primaryCacheBucket, boolean checkBitConfig,
                                     boolean needStaticImage, boolean needSrcWidth, int targetWidth, int targetHeight) {
        if (!DPImageEnvironment.getInstance().isGlobalMemCacheEnabled()) {
            return null;
        }

        if (null == key) {
            return null;
        }

        // Searching both caches lets an entry stored under one bucket be found when it is asked
        // for under another.
        LruCache<String, BitmapResourceWrapper> firstGet, secondGet;
        if (CacheBucket.ICON == primaryCacheBucket) {
            firstGet = iconCache();
            secondGet = defaultCache();
        } else {
            firstGet = defaultCache();
            secondGet = iconCache();
        }

        BitmapResourceWrapper result = getFromCache(key, firstGet, checkBitConfig, needStaticImage, needSrcWidth, targetWidth, targetHeight);
        if (null == result) {
            result = getFromCache(key, secondGet, checkBitConfig, needStaticImage, needSrcWidth, targetWidth, targetHeight);
        }
        return result;
    }

    /**
     * Removes the key from both caches, because put may have stored it in either.
     */
    public void remove(String key) {
        defaultCache().remove(key);
        iconCache().remove(key);
    }

    //注意，对于从cache中取出的图像应当在外部判空或catch异常
    //checkBitConfig为true时，不命中RGB_565的bitmap；needStaticImage为false时，不命中动图
    private BitmapResourceWrapper getFromCache(String key, LruCache<String, BitmapResourceWrapper> cache, boolean checkBitConfig,
                                               boolean needStaticImage, boolean needSrcWidth, int targetWidth, int targetHeight) {
        // LruCache.get moves a hit to most-recent even when the checks below then reject it.
        BitmapResourceWrapper content = cache.get(key);
        if (null != content && null != content.getResource()) {
            Bitmap bitmap = content.getResource();
            // A recycled bitmap is evicted, so later lookups do not find it again.
            if (bitmap.isRecycled()) {
                cache.remove(key);
                return null;
            }

            //发现RGB_565的config，不命中
            if (checkBitConfig && bitmap.getConfig() == Bitmap.Config.RGB_565) {
                // Rejected without eviction, so a later caller with different flags can still hit
                // this entry; the same holds for the animated-type check below.
                return null;
            }

            //发现不同的类型，不命中
            if (!needStaticImage && content.isSrcAnimatedImage()) {
                return null;
            }

            // A bitmap at or above the max decode size in either dimension is returned directly,
            // skipping the size checks.
            if (!(bitmap == null || bitmap.getWidth() < DPImageEnvironment.getInstance().getMaxBitmapDecodeSize() &&
                    bitmap.getHeight() < DPImageEnvironment.getInstance().getMaxBitmapDecodeSize())) {
                return content;
            }

            //不确定尺寸时，只取原图
            int tolerate = -1;
            // With neither target given, a scaled copy (width differs from origin) is evicted only
            // when the caller needs the source width; otherwise it is returned.
            if (targetWidth == 0 && targetHeight == 0) {
                if (bitmap.getWidth() != content.getOriginWidth() && needSrcWidth) {
                    cache.remove(key);
                    return null;
                }
            } else if (targetWidth != 0 && bitmap.getWidth() != content.getOriginWidth() &&
                    targetWidth > bitmap.getWidth() && content.getOriginWidth() != -1) {
                //内存cache中的图像小于需求尺寸
                tolerate = targetWidth * 5 / bitmap.getWidth();
            } else if (targetHeight != 0 && bitmap.getHeight() != content.getOriginHeight() &&
                    targetHeight > bitmap.getHeight() && content.getOriginHeight() != -1) {
                //内存cache中的图像小于需求尺寸
                tolerate = targetHeight * 5 / bitmap.getHeight();
            }

            // Example: with target height 900, cached height 100 and no target width, tolerate is
            // 900*5/100 = 45, so the entry is evicted. The sampled value is tolerate plus 200 or
            // 100.
            if (tolerate != -1) {
                MonitorUtils.monitorInCustomSampling("picMemCache.reload.size",
                        tolerate + (needSrcWidth ? 200 : 100),
                        0, 0, 0, 5, 10000);

                // Unlike the format and type rejects, a size reject evicts the entry.
                if (tolerate >= 8 || needSrcWidth) {
                    cache.remove(key);
                    return null;
                }
            }
        }

        // A wrapper whose bitmap is null is returned as it is.
        return content;
    }

    /**
     * Exceptions during eviction are printed and swallowed, so clear never throws.
     */
    public void clear() {
        try {
            defaultCache().evictAll();
            iconCache().evictAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String toDebugInfo() {
        StringBuilder builder = new StringBuilder("<default>:\n current memory size (in bytes) = ");
        // The default cache's size() is in bytes because of sizeOf, so the entry count is taken
        // from the snapshot instead; for the icon cache, size() is already an entry count.
        builder.append(defaultCache.size()).append("\n entry counts = ");
        builder.append(defaultCache.snapshot().size()).append("\n max memory size (in bytes) = ");
        builder.append(defaultCache.maxSize()).append("\n createCount = ");
        builder.append(defaultCache.createCount()).append("\n putCount = ");
        builder.append(defaultCache.putCount()).append("\n hitCount = ");
        builder.append(defaultCache.hitCount()).append("\n missCount = ");
        builder.append(defaultCache.missCount()).append("\n evictionCount = ");
        builder.append(defaultCache.evictionCount()).append("\n\n");

        builder.append("<icon>:\n current memory usage (in bytes) = ");
        builder.append(getIconMemoryUsage(true)).append("\n current entry counts = ");
        builder.append(iconCache.size()).append("\n max entry counts = ");
        builder.append(iconCache.maxSize()).append("\n createCount = ");
        builder.append(iconCache.createCount()).append("\n putCount = ");
        builder.append(iconCache.putCount()).append("\n hitCount = ");
        builder.append(iconCache.hitCount()).append("\n missCount = ");
        builder.append(iconCache.missCount()).append("\n evictionCount = ");
        builder.append(iconCache.evictionCount());

        return builder.toString();
    }

    /**
     * Returns the byte total that the default LruCache maintains through sizeOf, with no
     * recalculation.
     */
    public long getDefaultMemoryUsage() {
        return defaultCache.size();
    }

    public long getIconMemoryUsage(boolean shouldCalculateImmediate) {
        if (shouldCalculateImmediate) {
            Collection<BitmapResourceWrapper> values = iconCache.snapshot().values();
            long usage = 0;
            for (BitmapResourceWrapper value : values) {
                if (value == null || value.getResource() == null) {
                    continue;
                }

                Bitmap bitmap = value.getResource();
                // Same rule as for active resources: for a recycled bitmap on API 26 and above,
                // the size is rowBytes × height.
                if (bitmap.isRecycled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    usage += bitmap.getRowBytes() * bitmap.getHeight();
                } else {
                    usage += bitmap.getByteCount();
                }
            }

            iconMemoryUsage = usage;
        }

        return iconMemoryUsage;
    }

    /**
     * Writes the default cache's byte size into slot 3 and returns a copy of its entries; icon
     * entries are not included.
     */
    Map<String, BitmapResourceWrapper> createSnapshot(long[] reuseStatistics) {
        reuseStatistics[3] = defaultCache.size();
        return defaultCache.snapshot();
    }
}
