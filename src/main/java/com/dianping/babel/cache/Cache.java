/*
 * Holds one cached response: its lookup key, body bytes, store time in milliseconds and header
 * text, all as public mutable fields.
 */
package com.dianping.babel.cache;

import com.meituan.android.paladin.b;

public class Cache {
    public String key;
    public byte[] data;
    public long time;
    public String header;

    static {
        b.a("b023342a896234a227bd8096ae030573");
    }

    public Cache(String key, byte[] data, long time, String header) {
        this.key = key;
        this.data = data;
        this.time = time;
        this.header = header;
    }
}
