/*
 * Holds the two settings that loadFile adds to each info request: the beta flag and the fallback
 * app version. Its setters return the same object, so calls can be chained.
 */
package com.dianping.dploader;

import com.meituan.android.paladin.b;

public final class DPLoaderConfig {

    static {
        b.a("c0fe52f3fd297c09e3b6ab805bc795bd");
    }

    /**
     * 是否启用beta版
     */
    private boolean enableBeta;
    /**
     * 当前应用版本
     */
    private String appVersion;

    public DPLoaderConfig setEnableBeta(boolean enableBeta) {
        this.enableBeta = enableBeta;
        return this;
    }

    public DPLoaderConfig setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public boolean isEnableBeta() {
        return enableBeta;
    }

    public String getAppVersion() {
        return appVersion;
    }
}
