/*
 * Front end of the bitmap memory cache, combining an ActiveResourceCache of in-use wrappers with
 * an LruResourceCache of idle ones. A lookup tries the active cache first, applying format and
 * size checks, then falls back to the LRU cache. It reports a hit code (200 for active, 201 for
 * LRU, -1 for a miss) along with the elapsed time. As a resource listener it moves entries between
 * the two caches: onResourceReleased deactivates a key and puts its bitmap in the LRU cache, and
 * onResourceAcquired activates it and removes it from the LRU cache. Every mutating call sets
 * isModified, which getMemStatistics consumes.
 */
package com.dianping.imagemanager.image.cache.memory;

import android.content.Context;
import android.graphics.Bitmap;

import com.dianping.imagemanager.base.DPImageEnvironment;
import com.dianping.imagemanager.image.cache.CacheBucket;
import com.dianping.imagemanager.image.resource.BitmapResourceWrapper;
import com.dianping.imagemanager.image.resource.ResourceWrapper;
import com.dianping.imagemanager.utils.CodeLogUtils;
import com.dianping.imagemanager.utils.MemCachePerfEvaluationHelper;
import com.dianping.imagemanager.utils.MonitorUtils;
import com.meituan.android.paladin.b;

import java.util.Collection;
import java.util.Map;

/**
 * 缓存，分为活动资源和非活动资源
 * 活动资源即：当前正在被使用的资源，即使已经被LRU，但本次显示中也不会消失
 */
public class ImageMemoryCacheCenter implements ResourceWrapper.ResourceListener<BitmapResourceWrapper> {
    private static final String TAG = "ImageMemoryCacheCenter";

    /**
     * Set by each mutation and cleared by getMemStatistics; volatile so that writes made on other
     * threads are seen by the reader.
     */
    volatile boolean isModified;

    private MemCachePerfEvaluationHelper memCachePerfEvaluationHelper;

    /**
     * Filled by getMemStatistics: 0 is the active count, 1 the active bytes, 2 the LRU entry
     * count, and 3 the default cache's byte size; slots 4 and 5 are only zeroed here.
     */
    private long[] reuseStatistics = new long[6];
    private ActiveResourceCache activeResourceCache;
    private LruResourceCache lruResourceCache;

    static {
        b.a("e87e9cbd6c7be0b13530969a30adf96f");
    }

    public static ImageMemoryCacheCenter getInstance() {
        return ImageMemoryCacheCenterInnerClass.INSTANCE;
    }

    private static class ImageMemoryCacheCenterInnerClass {
        static final ImageMemoryCacheCenter INSTANCE = new ImageMemoryCacheCenter();
    }

    /**
     * Built once through the holder. init must still be called with a Context to size the LRU
     * cache; otherwise LruResourceCache falls back to its 10 MB default on first use.
     */
    private ImageMemoryCacheCenter() {
        activeResourceCache = new ActiveResourceCache();
        lruResourceCache = new LruResourceCache();
    }

    public void init(Context context, MemCachePerfEvaluationHelper memCachePerfEvaluationHelper) {
        lruResourceCache.init(context);
        this.memCachePerfEvaluationHelper = memCachePerfEvaluationHelper;
    }

    /**
     * This listener is the one ActiveResourceCache notifies when a wrapper is collected, and the
     * one it locks on during cleanup.
     */
    public void initResourceListener(ResourceWrapper.ResourceListener listener) {
        activeResourceCache.setListener(listener);
    }

    @Override
    public void onResourceReleased(String key, BitmapResourceWrapper resource) {
        /* 触发时机：
         * 当ActiveResourceCache中持有的BitmapWrapper被GC回收时，将key和resource存入lruResourceCache中
         * 此时用户并不关心,只需要键值对写入lru，无需处理currentLoad/CallBack等
         */
        if (!DPImageEnvironment.getInstance().isGlobalMemCacheEnabled()) {
            return;
        }

        isModified = true;
        // Deactivating first resets the stored reference, so the active cache no longer holds the
        // bitmap once the LRU cache takes it.
        activeResourceCache.deactivate(key);    //当前监听的BitmapWrapper已死，从active中删除

        // The LRU cache builds a fresh wrapper from these values and rejects a null or recycled
        // bitmap.
        lruResourceCache.put(key, resource.getPrimaryCacheBucket(), resource.getResource(),
                resource.isSrcAnimatedImage(), resource.getOriginWidth(), resource.getOriginHeight());
    }

    @Override
    public void onResourceAcquired(String key, BitmapResourceWrapper resource) {
        if (!DPImageEnvironment.getInstance().isGlobalMemCacheEnabled()) {
            return;
        }

        /* 触发时机：
         * 资源被重新使用时，需要将其加入active资源管理体系，并从lruResourceCache中删除key-resource
         * 此时用户并不关心,只需要键值转移，无需处理currentLoad/CallBack等
         */

        isModified = true;
        // activate replaces any entry for the key, and the removal afterwards means the bitmap is
        // tracked in only one of the two caches.
        activeResourceCache.activate(key, resource);
        lruResourceCache.remove(key);
    }


    //将BitmapWrapper激活
    public boolean activate(String key, BitmapResourceWrapper value) {
        if (!DPImageEnvironment.getInstance().isGlobalMemCacheEnabled()) {
            return false;
        }

        if (null == key || null == value) {
            return false;
        }

        isModified = true;
        activeResourceCache.activate(key, value);
        return true;
    }

    public boolean putToLruResourceCache(String key, CacheBucket primaryCacheBucket, Bitmap bitmap,
                                         boolean isSrcAnimated, int originWidth, int originHeight) {
        if (!DPImageEnvironment.getInstance().isGlobalMemCacheEnabled()) {
            return false;
        }

        isModified = true;
        return lruResourceCache.put(key, primaryCacheBucket, bitmap, isSrcAnimated, originWidth, originHeight);
    }

    //从cache中获取Bitmap，先查活动资源，未命中再查LRU缓存
    public BitmapResourceWrapper get(String key, CacheBucket primaryCacheBucket, boolean checkBitConfig,
                                     boolean needStaticImage, boolean needSrcWidth, int targetWidth, int targetHeight) {
        if (!DPImageEnvironment.getInstance().isGlobalMemCacheEnabled()) {
            return null;
        }

        // The elapsed time covers both lookups and is reported together with the hit code.
        long beginTime = System.currentTimeMillis();
        int hitCode = -1;

        BitmapResourceWrapper res = activeResourceCache.get(key);

        if (res != null) {
            Bitmap act = res.getResource();
            // A wrapper whose bitmap is gone or recycled is dropped from the active cache and
            // treated as a miss.
            if (act == null) {
                activeResourceCache.deactivate(key);
                res = null;
            } else if (act.isRecycled()) {
                activeResourceCache.deactivate(key);
                res = null;
            } else if ((checkBitConfig && act.getConfig() == Bitmap.Config.RGB_565)
                    || (!needStaticImage && res.isSrcAnimatedImage())) {
                // A format or type mismatch is a miss for this call only; the entry stays active
                // and the LRU cache is still consulted.
                res = null;
            } else if (act.getWidth() < DPImageEnvironment.getInstance().getMaxBitmapDecodeSize()
                    && act.getHeight() < DPImageEnvironment.getInstance().getMaxBitmapDecodeSize()) {
                //判断图像尺寸
                int tolerate = -1;
                // Only bitmaps smaller than the max decode size in both dimensions reach these
                // size checks. With no target size, a scaled bitmap (width differs from origin) is
                // rejected only when the caller needs the source width.
                if (targetWidth == 0 && targetHeight == 0) {
                    //未指定目标尺寸且需要原图尺寸时，不复用缩放过的bitmap
                    if (act.getWidth() != res.getOriginWidth() && needSrcWidth) {
                        res = null;
                        tolerate = -1;
                    }
                } else if (targetWidth != 0 && act.getWidth() != res.getOriginWidth() &&
                        targetWidth > act.getWidth() && res.getOriginWidth() != -1) {
                    //内存cache中的图像小于需求尺寸
                    tolerate = targetWidth * 5 / act.getWidth();
                } else if (targetHeight != 0 && act.getHeight() != res.getOriginHeight() &&
                        targetHeight > act.getHeight() && res.getOriginHeight() != -1) {
                    //内存cache中的图像小于需求尺寸
                    tolerate = targetHeight * 5 / act.getHeight();
                }

                // tolerate is five times the ratio of requested to cached size, using integer
                // division. Example: target width 300 over cached width 200 gives 300*5/200 = 7,
                // which is kept unless needSrcWidth is set; 320/200 gives 8, which is rejected.
                // The sampled value adds 200 when needSrcWidth is set and 100 otherwise, e.g. 107.
                if (tolerate != -1) {
                    MonitorUtils.monitorInCustomSampling("picMemCache.reload.size",
                            tolerate + (needSrcWidth ? 200 : 100),
                            0, 0, 0, 5, 10000);

                    if (tolerate >= 8 || needSrcWidth) {
                        res = null;
                    }
                }
            }

            if (res != null) {
                hitCode = 200;
            }
        }

        // Any active miss, including one rejected by the checks above, falls through to the LRU
        // cache with the same parameters.
        if (res == null) {
            res = lruResourceCache.get(key, primaryCacheBucket, checkBitConfig, needStaticImage, needSrcWidth,
                    targetWidth, targetHeight);
            if (res != null) {
                hitCode = 201;
            }
        }

        MonitorUtils.monitorInCustomSampling("memCacheHit.dualCache", hitCode, 0, 0, (int)(System.currentTimeMillis() - beginTime),
                5, 10000);

        return res;
    }

    /**
     * Only the LRU cache is cleared; active entries are left as they are.
     */
    public void clear() {
        isModified = true;
        lruResourceCache.clear();
    }

    public long getActiveResourceMemoryUsage(boolean shouldCalculateImmediate) {
        return activeResourceCache.getActiveResourceMemoryUsage(shouldCalculateImmediate);
    }

    public int getActiveResouceCount() {
        return activeResourceCache.getActiveResourceCount();
    }

    public String getActiveResourceCacheDebugInfo() {
        StringBuilder builder = new StringBuilder("active resource:");
        builder.append("\ncurrent entry counts = ").append(activeResourceCache.getActiveResourceCount());
        builder.append("\ntotal memory usage = ").append(activeResourceCache.getActiveResourceMemoryUsage(true));
        return builder.toString();
    }

    /**
     * The default part is the LruCache's tracked byte count; only the icon part can be
     * recalculated.
     */
    public long getLruResourceMemoryUsage(boolean shouldCalculateIconImmediate) {
        return (lruResourceCache.getDefaultMemoryUsage() +
                lruResourceCache.getIconMemoryUsage(shouldCalculateIconImmediate));
    }

    public String getLruCacheDebugInfo() {
        return lruResourceCache.toDebugInfo();
    }

    /**
     * Returns null when nothing has changed since the last call or when collecting fails.
     * Otherwise it refills and returns the same shared array, so later calls overwrite what an
     * earlier caller received.
     */
    public long[] getMemStatistics(boolean refresh) {
        if (!isModified) {
            return null;
        }

        // The flag is cleared before computing, so a mutation during the computation marks the
        // data as modified again for the next call.
        isModified = false;

        for (int i = 0; i < reuseStatistics.length; i++) {
            reuseStatistics[i] = 0;
        }

        try {
            Map<String, BitmapResourceWrapper> lruMaps = lruResourceCache.createSnapshot(reuseStatistics);
            reuseStatistics[2] = lruMaps.size();
            Collection<ActiveResourceCache.ResourceWeakReference> values = activeResourceCache.createSnapshot();

            int activeCount = 0;
            long activeSize = 0;
            for (ActiveResourceCache.ResourceWeakReference reference : values) {
                if (reference != null) {
                    BitmapResourceWrapper bitmapResourceWrapper = reference.get();
                    if (bitmapResourceWrapper != null && bitmapResourceWrapper.getResource() != null
                            && !bitmapResourceWrapper.getResource().isRecycled()) {
                        activeCount++;
                        // Active bytes here count only non-recycled bitmaps, using getByteCount,
                        // so the figure can differ from getActiveResourceMemoryUsage.
                        activeSize += bitmapResourceWrapper.getResource().getByteCount();
                    }
                }
            }
            reuseStatistics[0] = activeCount;
            reuseStatistics[1] = activeSize;
        } catch (Exception e) {
            CodeLogUtils.e(ImageMemoryCacheCenter.class, "cal error");
            return null;
        }

        return reuseStatistics;
    }
}
