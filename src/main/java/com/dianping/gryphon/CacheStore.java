package com.dianping.gryphon;

/**
 * <p>
 * Description: 缓存容器, 负责管理缓存文件的存储、删除、获取
 */
public abstract class CacheStore {
    /**
     * 根据缓存key, 从硬盘加载文件路径
     *
     * @param key 缓存key
     * @return 返回缓存文件路径
     */
    public abstract String load(String key);

    /**
     * 缓存数据到容器中
     *
     * @param data 缓存数据
     * @param cacheKey 缓存文件key
     * @return 是否缓存成功
     */
    public abstract boolean save(byte[] data, String cacheKey);

    /**
     * 从缓存容器中删除缓存文件, 返回是否删除成功
     *
     * @param cacheKey 缓存key
     * @return 返回是否删除成功
     */
    public abstract boolean remove(String cacheKey);

    /**
     * 缓存key转化成缓存文件名
     *
     * @param key 缓存key
     * @return 缓存文件名
     */
    protected abstract String toCacheKey(String key);
}
