/*
 * Stores, finds and removes cached files for one bucket, in that bucket's subfolder of the shared
 * DPCache instance.
 */
package com.dianping.gryphon;

/**
 * <p>
 * Description: 缓存容器, 以桶为单位, 合理管理缓存空间
 */
class BucketCache extends CacheStore {
    private com.dianping.cache.DPCache cache;
    private String folder;
    private GPCacheBucket bucket;

    /**
     * One maxAge is shared by load and save for every key in this bucket.
     */
    private long maxAge = 31539599999L;

    static {
        com.meituan.android.paladin.b.a("9fa294a586c3b93588ff27e94270a97a");
    }

    /**
     * Each bucket's subFolder becomes its folder, so buckets sharing one DPCache instance keep
     * separate files.
     */
    public BucketCache(GPCacheBucket bucket) {
        this.bucket = bucket;
        this.folder = this.bucket.subFolder;
        this.cache = com.dianping.cache.DPCache.getInstance();
    }

    @Override
    public String load(String key) {
        // Returns the cached file's path rather than its bytes, checked against the bucket's
        // maxAge.
        return cache.getCachedFilePath(toCacheKey(key), folder, maxAge);
    }

    @Override
    public boolean save(byte[] data, String cacheKey) {
        return cache.put(toCacheKey(cacheKey), folder, data, maxAge, false);
    }

    @Override
    public boolean remove(String cacheKey) {
        return cache.remove(toCacheKey(cacheKey), folder);
    }

    /**
     * An identity mapping, so the caller's key is used unchanged as the file key.
     */
    @Override
    protected String toCacheKey(String key) {
        return key;
    }
}
