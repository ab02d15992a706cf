/*
 * Overrides the environment's empty app key and scheme with fixed values; everything else comes
 * from DefaultWebEnvironment.
 */
package com.dianping.base.web.client;

import com.meituan.android.paladin.PaladinResources;

public class WebChannelConfig extends DefaultWebEnvironment {
    static {
        PaladinResources.register("d6e205fadd9efb5ac2158b878d664e26");
    }

    @Override
    public String getAppKey() {
        return "10j20";
    }

    @Override
    public String getScheme() {
        return "dpmer://web";
    }
}
