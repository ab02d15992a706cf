/*
 * Lazily fetches and caches one shared raw call factory from the singleton provider under the name
 * "oknv".
 */
package com.sankuai.android.share.request;

import android.content.Context;

import com.sankuai.meituan.retrofit2.raw.RawCall;

public class RawCallFactoryHolder {

    static {
        com.meituan.android.paladin.b.a("3bb13043cc71e37e6cb18d80bee1ea40");
    }

    private static volatile RawCall.Factory callFactory;

    public static RawCall.Factory getCallFactory(Context context) {
        // Same double-checked locking as the converter holder; the volatile read avoids taking the
        // lock after the first call.
        if (callFactory == null) {
            synchronized (RawCallFactoryHolder.class) {
                if (callFactory == null) {
                    callFactory = com.meituan.android.singleton.RawCallFactoryProvider.getRawCallFactory("oknv");
                }
            }
        }
        return callFactory;
    }

}
