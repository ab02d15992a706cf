/*
 * Stores the host app's call factory provider, which SharkRetrofit reads when it builds its
 * client, and forwards events to Sniffer under fixed "titans", "webview", "Shark" tags.
 */
package com.dianping.titans.shark;

import com.meituan.android.common.sniffer.Sniffer;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.retrofit2.raw.RawCall;

public final class Shark {
    /**
     * The host app's call factory (setFactoryProvider); null until the app sets one.
     */
    private static CallFactoryProvider factoryProvider;

    static {
        b.a("313697871cac495e13f2ec1da348d36b");
    }

    public static CallFactoryProvider getFactoryProvider() {
        return factoryProvider;
    }

    public static void setFactoryProvider(CallFactoryProvider provider) {
        factoryProvider = provider;
    }

    /**
     * getCallFactory is read once, when the SharkRetrofit singleton is first built, so replacing
     * the provider later does not change that client.
     */
    public interface CallFactoryProvider {
        RawCall.Factory getCallFactory();
    }

    public static void reportEvent(String event, String info) {
        // event and info are passed through unchanged.
        Sniffer.smell("titans", "webview", "Shark", event, info);
    }
}
