/*
 * Holds options for a location request: whether cached data may be used (on by default) and a
 * timeout.
 */
package com.dianping.titansadapter.bean;

import com.meituan.android.paladin.b;

public final class LocationParam {

    static {
        b.a("e7b48440d717726857adc3b9ea4f6709");
    }

    // 使用缓存
    public boolean cache = true;
    // 超时时间
    public long timeout;
}
