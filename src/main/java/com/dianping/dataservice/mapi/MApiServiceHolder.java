/*
 * Keeps one process-wide MApiServiceProvider in a static field, which setProvider fills and
 * getProvider reads.
 */
package com.dianping.dataservice.mapi;

import com.meituan.android.paladin.PaladinResources;

/**
 * <p> Holds the global MApiServiceProvider object <p/>
 *
 */
public class MApiServiceHolder {

    static {
        PaladinResources.record("09fbbc6c340ad627b7ba4ea07fd77b7f");
    }

    private static MApiServiceProvider provider;

    /**
     * 获取url provider, 用于获取MApi接口的baseUrl
     */
    public static MApiServiceProvider getProvider() {
        // Reading before any provider is set throws IllegalStateException rather than returning
        // null.
        if (provider == null) {
            throw new IllegalStateException("must config MApiServiceProvider by MApiServiceConfig.config()");
        }
        return provider;
    }

    /**
     * 设置url provider, 用于获取MApi接口的baseUrl. null会被忽略
     */
    public static void setProvider(MApiServiceProvider provider) {
        // Null is ignored, so once a provider is set it can be replaced but never cleared.
        if (provider != null)
            MApiServiceHolder.provider = provider;
    }
}
