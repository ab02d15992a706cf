/*
 * Implements the cache contract on top of the shared DPCache instance. Every entry is stored under
 * the bucket's subFolder as its category, and keys pass through unchanged. Reads, writes, path
 * lookups and existence checks each map to one DPCache call carrying the same fixed cache-type
 * value. Stream writes are first buffered fully into a byte array and then routed through the
 * byte-array write.
 */
package com.dianping.gryphon;

import com.dianping.cache.DPCache;
import com.meituan.android.paladin.b;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

class GPCacheImpl extends GPCache {

    /**
     * Category passed to every DPCache call, which keeps entries of different buckets apart;
     * clearAll drops only this category.
     */
    private String category;

    private GPCacheBucket bucket;

    /**
     * Passed unchanged to each get, put, path and exists call; it must stay identical across them
     * so reads find what writes stored.
     */
    private long tempCacheType = 31539599999L;

    private DPCache dpCache;

    static {
        b.a("9fa294a586c3b93588ff27e94270a97a");
    }

    public GPCacheImpl(GPCacheBucket bucket) {
        this.bucket = bucket;
        this.category = bucket.subFolder;
        dpCache = DPCache.getInstance();
    }

    @Override
    public byte[] getDataForKey(String key) {
        byte[] data = dpCache.getBytes(generateKey(key), category, tempCacheType);
        return data;
    }

    @Override
    public void getDataForKeyAsync(final String key, final GetCacheCallback cacheCallback) {
        dpCache.getBytes(generateKey(key), category, tempCacheType, new DPCache.OnGetListener<byte[]>() {
            @Override
            public void onGetFinish(String k, byte[] result) {
                if (cacheCallback != null) {
                    cacheCallback.onGetFinish(GPCacheImpl.this, key, result);
                }
            }
        });
    }

    @Override
    public String getFilePath(String key) {
        return dpCache.getCachedFilePath(generateKey(key), category, tempCacheType);
    }

    @Override
    public boolean setDataForKey(byte[] data, String key) {
        return dpCache.put(generateKey(key), category, data, tempCacheType, false);
    }

    @Override
    public boolean setDataForKey(InputStream inputStream, String key) {
        if (inputStream == null) {
            return false;
        }
        try {
            // 初始化缓存容量（input都还没读完，所以容量暂时设定的保守一点）
            int capacity = (inputStream.available() > 0) ? (inputStream.available() + 4 * 1024) : (16 * 1024);
            // Capacity is available() plus 4 KB, or 16 KB when available() reports 0; for example,
            // 10000 available bytes gives 14096. The stream is read to its end but not closed
            // here, so the caller still owns it.
            ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream(capacity);
            byte[] buffer = new byte[16 * 1024];
            int count;
            while ((count = inputStream.read(buffer, 0, buffer.length)) != -1) {
                byteOutStream.write(buffer, 0, count);
            }
            byteOutStream.flush();
            return setDataForKey(byteOutStream.toByteArray(), key);
        } catch (IOException e) {
            e.printStackTrace();
            // Any read failure yields false, and nothing is written.
            return false;
        }
    }

    @Override
    public boolean removeDataForKey(String key) {
        return dpCache.remove(generateKey(key), category);
    }

    @Override
    public boolean existsWithKey(String key) {
        return dpCache.diskContainsKey(generateKey(key), category, tempCacheType);
    }

    @Override
    public List<String> listKeys() {
        return null;
    }

    @Override
    public boolean clearAll() {
        dpCache.clearByCategory(category, false, true);
        // Returns true whatever DPCache did with the category.
        return true;
    }

    @Override
    protected boolean clear() {
        return false;
    }

    @Override
    protected String generateKey(String key) {
        return key;
    }
}
