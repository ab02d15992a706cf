/*
 * Caches the device network type in one process-wide instance, so frequent callers don't query
 * NetworkInfoHelper every time. get() re-reads the type only once the last read is older than
 * CatGlobalConfig's cache time. The value and its timestamp are kept in atomics shared across
 * threads.
 */
package com.dianping.monitor;

import android.content.Context;

import com.dianping.dataservice.http.NetworkInfoHelper;

import com.meituan.android.paladin.b;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class NetWorkTypeCache {
    static {
        b.a("d231b569ada7c648cb9aec1407f11a81");
    }
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile NetWorkTypeCache INSTANCE = null;
    private final NetworkInfoHelper mNetworkInfoHelper;
    private final AtomicLong mLastGetTime;
    private final AtomicInteger mNetworkType;

    private NetWorkTypeCache(Context context) {
        Context appContext = null;
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        this.mNetworkInfoHelper = new NetworkInfoHelper(appContext);
        this.mLastGetTime = new AtomicLong(0L);
        this.mNetworkType = new AtomicInteger(0);
    }

    /**
     * Only the first call's context is used; contexts passed later are ignored.
     */
    public static NetWorkTypeCache getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized(NetWorkTypeCache.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NetWorkTypeCache(context);
                }
            }
        }

        return INSTANCE;
    }

    public int get() {
        // The timestamp starts at 0, so the first call always refreshes. With a 5000 ms cache time
        // and a last read at 10000, a call at 14000 returns the cached type and one at 15001
        // refreshes it.
        long current = System.currentTimeMillis();
        if (current - this.mLastGetTime.get() > (long)CatGlobalConfig.getNetworkTypeCacheTime()) {
            this.mNetworkType.set(this.mNetworkInfoHelper.getNetworkType());
            this.mLastGetTime.set(current);
        }

        return this.mNetworkType.get();
    }
}
