/*
 * Keeps decoded bitmaps in two in-memory LRU caches: a byte-budgeted one for general images and an
 * entry-counted one for ICON images. init sizes the first from the device's large memory class.
 * The lazy getters fall back to 10 MB if init has not run or failed. Lookups try the cache
 * matching the bucket, then the other one. Each hit is checked for recycling, pixel format, the
 * cacheable flag and, for small bitmaps, whether its size suits the request.
 */
package com.dianping.imagemanager.image.cache.memory;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.dianping.imagemanager.base.ImageConfig;
import com.dianping.imagemanager.image.cache.CacheBucket;
import com.dianping.imagemanager.image.resource.BitmapResource;
import com.dianping.imagemanager.utils.MonitorUtils;

import java.util.Map;

/**
 * 两个LruCache
 */
class DualLruCache {
    private LruCache<String,BitmapResource> sizedCache;//大小图一致的cache
    private LruCache<String,BitmapResource> iconCache;//头图
    /**
     * Set only by createCaches, so the getters rebuild both caches whenever init has not
     * completed.
     */
    private boolean inited = false;//双cache结构初始化了没

    static {
        com.meituan.android.paladin.b.a("d885df540808ab838a9d0e2b6e42fb24");
    }

    public void init(Context context){

      if (!inited) {
          try {
              ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
              // 这个是 lru 的分母
              int denominator = ImageConfig.getInstance().getCacheConfig().getLruSizeDenominator();
              // Converts megabytes to bytes and divides: a large memory class of 256 with
              // denominator 8 gives 268435456 / 8 = 33554432 bytes, or 32 MB.
              int memClass = (am.getLargeMemoryClass() << 20) / denominator;
              createCaches(memClass);
          }catch (Throwable e) {
              //获取失败时使用默认值10m
              createCaches(10 * 1024 * 1024);
          }
      }
    }



    private void createCaches(int memClass) {
        // Capacity is in bytes because sizeOf returns each bitmap's byte count.
        sizedCache = new LruCache<String,BitmapResource>(memClass){
            @Override
            protected int sizeOf(String key, BitmapResource value) {
                return computeSize(key, value);
            }

            protected int computeSize(String key, BitmapResource value) {
                if(value!=null && value.getValue()!=null){
                    return value.getByteCount();
                }else{
                    // Entries without a bitmap cost nothing against the budget.
                    return 0;
                }
            }
        };
        // No sizeOf override, so this cache holds at most 50 entries whatever their size.
        iconCache = new LruCache<>(50);
        inited = true;
    }

    private LruCache<String, BitmapResource> getSizedCache(){
        //如果没有初始化成功或者未初始化，初始化时使用默认值10m
        if (!inited || sizedCache == null || iconCache == null) {
            createCaches(10 * 1024 * 1024);
        }
        return sizedCache;
    }

    private LruCache<String, BitmapResource> getIconCache(){
        //如果没有初始化成功或者未初始化，初始化时使用默认值10m
        if (!inited || sizedCache == null || iconCache == null) {
            createCaches(10 * 1024 * 1024);
        }
        return iconCache;
    }

    public boolean put(String key, CacheBucket bucket, Bitmap bitmap, boolean cacheable, int width, int height) {
        if (!ImageConfig.getInstance().isMemCacheEnabled()) {
            return false;
        }

        boolean valid =  key != null && bitmap != null && !bitmap.isRecycled();
        if (!valid) {
            return false;
        }

        // Any bucket other than ICON, null included, lands in sizedCache; calling equals on the
        // constant keeps a null bucket from throwing.
        BitmapResource cacheValue = new BitmapResource(bitmap, bucket, cacheable, width, height);
        //根据bucket放进不同的cache
        if(CacheBucket.ICON.equals(bucket)){
            getIconCache().put(key, cacheValue);
            return true;
        }else{
            getSizedCache().put(key, cacheValue);
            return true;
        }
    }

    public BitmapResource get(String key, CacheBucket bucket, boolean rejectRGB565, boolean allowCacheable, boolean checkSizeConsistency, int requestWidth, int requestHeight) {
        if (!ImageConfig.getInstance().isMemCacheEnabled()) {
            return null;
        }

        if (key == null) {
            return null;
        }
        BitmapResource resource;
        //如果为头图用途，优先从iconCache里面拿，然后再从sizeCache里面拿。
        //如果不是，优先从sizeCache里面拿，然后从iconCache里面拿。
        LruCache<String,BitmapResource> lrucache1 , lrucache2;

        if (CacheBucket.ICON.equals(bucket)){
            lrucache1 = getIconCache();
            lrucache2 = getSizedCache();
        }else{
            lrucache1 = getSizedCache();
            lrucache2 = getIconCache();
        }
        resource = getFromCache(key, lrucache1, rejectRGB565, allowCacheable, checkSizeConsistency, requestWidth, requestHeight);

        if (resource == null) {
            resource = getFromCache(key, lrucache2, rejectRGB565, allowCacheable, checkSizeConsistency, requestWidth, requestHeight);
        }
        return resource;
    }

    public void remove(String key){
        getSizedCache().remove(key);
        getIconCache().remove(key);
    }

    /**
     * @param cache 使用的Cache结构
     */
    private BitmapResource getFromCache(String key, LruCache<String,BitmapResource> cache,
                                        boolean rejectRGB565, boolean allowCacheable, boolean checkSizeConsistency,
                                        int requestWidth, int requestHeight){
        BitmapResource cacheValue = cache.get(key);
        // A miss returns null, and an entry without a bitmap is returned as is with no further
        // checks.
        if(cacheValue == null || cacheValue.getValue() == null){
            return cacheValue;
        }
        Bitmap cacheBitmap = cacheValue.getValue();
        if (cacheBitmap.isRecycled()) {
            // A recycled bitmap can never be drawn again, so its entry is evicted.
            cache.remove(key);
            return null;
        }
        // Format and cacheable rejections leave the entry in place, since another caller may
        // accept it.
        if(rejectRGB565 && cacheBitmap.getConfig() == Bitmap.Config.RGB_565){
            return null;
        }
        if(!allowCacheable && cacheValue.isCacheable()){
            return null;
        }
        if (cacheBitmap != null) {
            // Bitmaps at or above the threshold in either dimension are returned without any size
            // check.
            boolean isSmallBitmap = cacheBitmap.getWidth() < ImageConfig.getInstance().getSmallBitmapThreshold()
                    && cacheBitmap.getHeight() < ImageConfig.getInstance().getSmallBitmapThreshold();
            //宽高都小于阈值时才做size检查
            if (!isSmallBitmap) {
                return cacheValue;
            }
            int bloatRatio = -1;
            // No requested size, decoded width differs from the recorded width, and consistency is
            // required, so the entry is evicted.
            if (requestWidth == 0 && requestHeight == 0
                    && cacheBitmap.getWidth() != cacheValue.getWidth()
                    && checkSizeConsistency) {
                cache.remove(key);
                return null;
            } else if (requestWidth != 0 && cacheBitmap.getWidth() != cacheValue.getWidth()
                    && requestWidth > cacheBitmap.getWidth() && cacheValue.getWidth() != -1) {
                // Ratio in fifths of the decoded size: a request of 300 against a 100-pixel-wide
                // bitmap gives 300 * 5 / 100 = 15.
                bloatRatio = requestWidth * 5 / cacheBitmap.getWidth();
            } else if (requestHeight != 0 && cacheBitmap.getHeight() != cacheValue.getHeight()
                    && requestHeight > cacheBitmap.getHeight() && cacheValue.getHeight() != -1) {
                bloatRatio = requestHeight * 5 / cacheBitmap.getHeight();
            }
            if (bloatRatio != -1) {
                int eventType = 0;
                if (checkSizeConsistency) {
                    // Encodes mode and ratio in one value: a ratio of 15 with consistency required
                    // gives 215, without it 115.
                    eventType += 200;
                } else {
                    eventType += 100;
                }
                eventType += bloatRatio;

                MonitorUtils.monitorInCustomSampling("picMemCache.reload.size",eventType,0,0, 0,5,10000);
                // Ratio 8 or more means the request is at least 1.6 times the decoded size, for
                // example 160 against 100 gives 8. Either that or a required consistency check
                // evicts the entry.
                if (bloatRatio >= 8 || checkSizeConsistency) {
                    cache.remove(key);
                    return null;
                }
            }
        }
        return cacheValue;
    }

    public void clear() {
        try {
            getSizedCache().evictAll();
            getIconCache().evictAll();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    Map<String, BitmapResource> snapshot(long[] stats) {
        // Stores the byte total counted by sizeOf. It reads the field directly, so the caches must
        // already exist.
        stats[3] = sizedCache.size();
        return sizedCache.snapshot();  //能拿的只有sizedCache那一部分
    }
}
