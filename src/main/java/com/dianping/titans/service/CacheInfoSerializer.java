/*
 * Converts CacheInfo to and from JSON through Util so CacheManager can store cache records as
 * strings in the storage center.
 */
package com.dianping.titans.service;

import com.meituan.android.cipstorage.ICIPSerializer;
import com.meituan.android.paladin.b;

public class CacheInfoSerializer implements ICIPSerializer<CacheInfo> {

    static {
        b.a("6da3f094b41ef258f3f2e04aa3c59c77");
    }

    @Override
    public CacheInfo deserializeFromString(String str) {
        return Util.fromJson(str, CacheInfo.class);
    }

    @Override
    public String serializeAsString(CacheInfo cacheInfo) {
        return Util.toJsonString(cacheInfo);
    }
}
