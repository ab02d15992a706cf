/*
 * Looks up the kernel's RawCallFactoryProvider service through ServiceLocator and asks it for a
 * RawCall.Factory by channel name.
 */
package com.meituan.android.singleton;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.kernel.ServiceLocator;
import com.sankuai.meituan.retrofit2.raw.RawCall;

/**
 * Raw调用工厂
 */
public class RawCallFactoryProvider {

    /**
     * Uses the "oknv" channel, the same one the overload picks when it is given a null channel.
     */
    public static RawCall.Factory getRawCallFactory() {

        return ServiceLocator.getService(com.sankuai.meituan.kernel.net.RawCallFactoryProvider.class).getCallFactory("oknv");
    }

    /**
     * A null channel falls back to "oknv"; any other value is passed through unchanged.
     */
    public static RawCall.Factory getRawCallFactory(String channel) {

        return ServiceLocator.getService(com.sankuai.meituan.kernel.net.RawCallFactoryProvider.class).getCallFactory(channel == null ? "oknv" : channel);
    }

    static {
        PaladinResources.register("b0eb0bf20c8a8d19115a63825591fcac");
    }
}
