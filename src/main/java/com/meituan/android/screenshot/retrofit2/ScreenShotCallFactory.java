/*
 * Lazily creates one RawCall.Factory, fetched from RawCallFactoryProvider by a fixed name, and
 * caches it for all screenshot network calls.
 */
package com.meituan.android.screenshot.retrofit2;

import android.content.Context;

import com.sankuai.meituan.retrofit2.raw.RawCall;

public class ScreenShotCallFactory {
    private static volatile RawCall.Factory callFactory;

    static {
        com.meituan.android.paladin.b.a("883d76b47b11be50fe86b39b32a8176c");
    }

    /**
     * Uses the same double-checked locking as the API client, and the volatile field publishes the
     * finished factory to other threads.
     */
    public static RawCall.Factory getCallFactory(Context context) {
        if (callFactory == null) {
            synchronized (ScreenShotCallFactory.class) {
                if (callFactory == null) {
                    callFactory = com.meituan.android.singleton.RawCallFactoryProvider.getRawCallFactory("oknv");
                }
            }
        }
        return callFactory;
    }
}
