/*
 * Immutable holder for one cache table row. The data array is kept as passed, so its holders share
 * it.
 */
package com.dianping.dataservice.cache.impl;

/**
 * One row of a cache table.
 */
public class Cache {
    public final String key;
    public final byte[] data;
    public final long time;
    public final String header;

    public Cache(String key, byte[] data, long time, String header) {
        this.key = key;
        this.data = data;
        this.time = time;
        this.header = header;
    }
}
