/*
 * Mutable holder of app identity values; SecureHelper copies them into distribution request
 * payloads.
 */
package com.dianping.nvtunnelkit.secure;

import com.meituan.android.paladin.b;

public final class SecureInfo {
    public boolean signB2key;
    public String unionid;
    public int appId;
    public String appVersion;
    public final static int PLATFORM = 1;

    static {
        b.a("05136c437caae17173f56bbd76bdf6f5");
    }
}
