/*
 * Lazily creates and caches one URL-connection raw call factory, shared by every caller of
 * getInstance. Double-checked locking on the volatile field builds it once, even under concurrent
 * first calls.
 */
package com.meituan.android.common.unionid.oneid.network;

import com.meituan.android.paladin.b;
import com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

/**
 * 单例的 RawCall.Factory
 */
public class StatisticsCallFactory {
    private static volatile RawCall.Factory sCallFactory;

    static {
        b.a("c4dc00ed826ec56cdfcbc27b5e4ee91d");
    }

    /**
     * 获取默认 connect timeout 和 read timeout都设置30s
     */
    public static RawCall.Factory getInstance() {
        if (null == sCallFactory) {
            synchronized (StatisticsCallFactory.class) {
                if (null == sCallFactory) {
                    // Both timeouts are 30000 ms, that is 30 s, matching the doc comment above.
                    sCallFactory = UrlConnectionCallFactory.create(
                            30000,
                            30000);
                }
            }
        }

        return sCallFactory;

    }

}
