/*
 * Combines two in-memory tiers for decoded bitmaps in one process-wide instance: references to
 * resources in use and a DualLruCache of idle ones. onAcquired moves a resource into the in-use
 * set and out of the LRU caches, and onReleased moves it back. ActiveResources also calls
 * onReleased on its listener after a collected wrapper. get checks the in-use set first with the
 * same validity and size rules the LRU applies, then falls back to the LRU. Every change sets a
 * dirty flag so calculateStats recomputes its shared counters only after something changed.
 */
package com.dianping.imagemanager.image.cache.memory;

import android.content.Context;
import android.graphics.Bitmap;

import com.dianping.imagemanager.base.ImageConfig;
import com.dianping.imagemanager.image.cache.CacheBucket;
import com.dianping.imagemanager.image.resource.BitmapResource;
import com.dianping.imagemanager.image.resource.Resource;
import com.dianping.imagemanager.utils.ImageLogger;
import com.dianping.imagemanager.utils.MemCacheStats;
import com.dianping.imagemanager.utils.MonitorUtils;

import java.util.Collection;
import java.util.Map;

public class MemoryCacheManager implements Resource.ResourceListener {
    public static MemoryCacheManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        final static MemoryCacheManager INSTANCE = new MemoryCacheManager();
    }

    static {
        com.meituan.android.paladin.b.a("e87e9cbd6c7be0b13530969a30adf96f");
    }


    private MemCacheStats configuration;
    private ActiveResources activeResources;
    private DualLruCache dualCache;
    /**
     * Shared counter array returned by calculateStats: [0] live in-use count, [1] their bytes, [2]
     * sizedCache entries, [3] sizedCache byte total. The last two slots stay zero here.
     */
    private long[] stats;

    /**
     * Set by every mutation and cleared by calculateStats, so a stats call without changes in
     * between returns null.
     */
    volatile boolean dirty;

    private MemoryCacheManager() {
        stats = new long[6]; //统计数据, 六个维度的信息
        activeResources = new ActiveResources();
        dualCache = new DualLruCache();
    }

    public void init(Context context, MemCacheStats configuration) {
        dualCache.init(context);
        this.configuration = configuration;
    }

    public void setListener(Resource.ResourceListener listener) {
        activeResources.setListener(listener);
    }

    public void cacheResource(String key, BitmapResource cacheable) {
        if (!ImageConfig.getInstance().isMemCacheEnabled()) {
            return;
        }

        dirty = true;
        // Deactivation first releases the old in-use reference, so it will not later report the
        // same bitmap again.
        activeResources.deactivate(key);
        dualCache.put(key, cacheable.getBucket(), cacheable.getValue(), cacheable.isCacheable(), cacheable.getWidth(), cacheable.getHeight());
    }

    //使用
    public void activateResource(String key, BitmapResource active) {
        if (!ImageConfig.getInstance().isMemCacheEnabled()) {
            return;
        }

        dirty = true;
        activeResources.activate(key, active);
        // Removing from the LRU keeps the bitmap in one tier only while it is in use.
        dualCache.remove(key);
    }

    public boolean put(String key, CacheBucket bucket, Bitmap bitmap, boolean cacheable, int width, int height) {
        if (!ImageConfig.getInstance().isMemCacheEnabled()) {
            return false;
        }
        dirty = true;
        // Goes straight to the LRU tier without touching the in-use set.
        return dualCache.put(key, bucket, bitmap, cacheable, width, height);
    }

    public BitmapResource get(String key, CacheBucket bucket, boolean rejectRGB565, boolean allowCacheable, boolean checkSizeConsistency, int requestWidth, int requestHeight) {
        if (!ImageConfig.getInstance().isMemCacheEnabled()) {
            return null;
        }

        long start = System.currentTimeMillis();

        // The in-use tier is searched first; a rejected hit falls through to the LRU lookup below.
        BitmapResource active = activeResources.get(key);
        if (active != null) {
            Bitmap bitmap = active.getValue();
            if (bitmap == null) {
                // A missing or recycled bitmap cannot be used, so the in-use entry is dropped.
                activeResources.deactivate(key);
                active = null;
            } else {
                if (bitmap.isRecycled()) {
                    activeResources.deactivate(key);
                    active = null;
                } else if ((rejectRGB565 && bitmap.getConfig() == Bitmap.Config.RGB_565) || (!allowCacheable && active.isCacheable())) {
                    // Format and cacheable mismatches only skip this hit; the in-use entry is kept
                    // for other callers.
                    active = null;
                } else {
                    boolean isSmallBitmap = bitmap.getWidth() < ImageConfig.getInstance().getSmallBitmapThreshold()
                            && bitmap.getHeight() < ImageConfig.getInstance().getSmallBitmapThreshold();
                    //宽高都小于阈值时才做size检查
                    if (isSmallBitmap) {
                        // Same rules and ratio as DualLruCache.getFromCache, but a failed check
                        // only skips the in-use hit and does not remove it.
                        int bloatRatio = -1;
                        //没有指定的大小，但是却做一致性检查，大于阈值不适用。
                        if (requestWidth == 0 && requestHeight == 0 && bitmap.getWidth() != active.getWidth() && checkSizeConsistency) {
                            active = null;
                        } else if (requestWidth != 0 && bitmap.getWidth() != active.getWidth()
                                && requestWidth > bitmap.getWidth() && active.getWidth() != -1) {
                            // For example a request of 200 against a 100-pixel-wide bitmap gives
                            // 200 * 5 / 100 = 10, which is 8 or more, so this hit is skipped.
                            bloatRatio = requestWidth * 5 / bitmap.getWidth();
                        } else if (requestHeight != 0 && bitmap.getHeight() != active.getHeight()
                                && requestHeight > bitmap.getHeight() && active.getHeight() != -1) {
                            bloatRatio = requestHeight * 5 / bitmap.getHeight();
                        }
                        if (bloatRatio != -1) {
                            int eventType = 0;
                            if (checkSizeConsistency) {
                                eventType += 200;
                            } else {
                                eventType += 100;
                            }
                            eventType += bloatRatio;

                            MonitorUtils.monitorInCustomSampling("picMemCache.reload.size", eventType, 0, 0, 0, 5, 10000);

                            if (bloatRatio >= 8 || checkSizeConsistency) {
                                active = null;
                            }
                        }
                    }
                }
            }
        }

        // Monitor codes: 200 is an in-use hit, 201 an LRU hit and -1 a miss, reported with the
        // lookup time in milliseconds.
        int result = 200;
        if (active == null) {
            active = dualCache.get(key, bucket, rejectRGB565, allowCacheable, checkSizeConsistency, requestWidth, requestHeight);
            result = active == null ? -1 : 201;
        }

        long duration = System.currentTimeMillis() - start;
        MonitorUtils.monitorInCustomSampling("memCacheHit.dualCache", result, 0, 0, (int) duration, 5, 10000);

        return active;
    }

    public void clear() {
        dirty = true;
        dualCache.clear();
    }

    public long[] calculateStats(boolean calculateFull) {
        // Unchanged since the last call, so there is nothing new to report.
        if (!dirty) {
            return null;
        }

        dirty = false;
        // The same array is zeroed and refilled each time, so a caller holding an earlier result
        // sees it overwritten.
        for (int i = 0; i < stats.length; ++i) {
            stats[i] = 0;
        }
        try {
            // This call fills stats[3]; the entry count goes into stats[2] just below.
            Map<String, BitmapResource> snapshot = dualCache.snapshot(stats);

            long item_count2 = snapshot.size();
            stats[2] = item_count2;

            long item_count3 = 0;
            long mem3 = 0;
            Collection<ActiveResources.ResourceWeakReference> resourceWeakReferences = activeResources.getResourceValues();
            for (ActiveResources.ResourceWeakReference active : resourceWeakReferences) {
                if (active == null) {
                    continue;
                }

                BitmapResource activeResource = active.get();
                // References whose wrapper was collected or whose bitmap is gone or recycled count
                // neither as items nor as bytes.
                if (activeResource == null || activeResource.getValue() == null || activeResource.getValue().isRecycled()) {
                    continue;
                }

                item_count3++;
                mem3 += activeResource.getValue().getByteCount();
            }

            stats[0] = item_count3;
            stats[1] = mem3;
        } catch (Exception ex) {
            ImageLogger.logError(MemoryCacheManager.class, "cal error");
            // dirty was already cleared, so later calls return null until the next mutation.
            return null;
        }

        return stats;
    }

    @Override
    public void onReleased(String key, Resource resource) {
        // The cast assumes every resource reported here is a BitmapResource; any other type throws
        // ClassCastException.
        BitmapResource activeResource = (BitmapResource) resource;
        cacheResource(key, activeResource);
    }

    @Override
    public void onAcquired(String key, Resource resource) {
        BitmapResource activeResource = (BitmapResource) resource;
        activateResource(key, activeResource);
    }
}
