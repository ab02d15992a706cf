/*
 * One cache entry: the lookup key, the body bytes, the storage time in milliseconds, and the
 * headers as a JSON string or null.
 */
package com.dianping.nvnetwork.cache;

import com.meituan.android.paladin.b;

public class Cache {

    static {
        b.a("9254e141bbecabba696bc57cd612743f");
    }

    public String key;
    public byte[] data;
    public long time;
    public String header;

    public Cache(String key, byte[] data, long time, String header) {
        this.key = key;
        this.data = data;
        this.time = time;
        this.header = header;
    }

}
