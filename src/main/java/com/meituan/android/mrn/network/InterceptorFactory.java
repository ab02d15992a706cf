/*
 * Non-instantiable static lookup of extra Retrofit interceptors by channel name, queried by
 * MRNApiRetrofitManager.
 */
package com.meituan.android.mrn.network;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.retrofit2.Interceptor;

import java.util.ArrayList;

public final class InterceptorFactory {

    static {
        PaladinResources.record("331780e05d61394a3315fd561ec23793");
    }

    private InterceptorFactory() {
    }

    /**
     * Returns null, so callers must treat the result as possibly null.
     */
    public static ArrayList<Interceptor> getInterceptorsByChannel(String channelName) {
        return null;
    }

}
