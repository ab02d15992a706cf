package com.dianping.dataservice.cache;

import com.dianping.dataservice.cache.impl.Cache;

/**
 * One cache table: rows of key, value, time and header string.
 */
public interface ICacheDBOperate {
    boolean insert(String key, byte[] value, long timestamp, String headerString);

    boolean touch(String key, long timestamp);

    /** The time of the n-th newest row, 0 when there are no more than n rows, -1 on error. */
    long getTime(int n);

    /** The time of the row, or -1 when there is none. */
    long getTime(String key);

    Cache get(String key);

    boolean remove(String key);

    void clear();

    int count();

    int update(String key, byte[] value, long timestamp, String headerString);

    int trimToTime(long time);
}
