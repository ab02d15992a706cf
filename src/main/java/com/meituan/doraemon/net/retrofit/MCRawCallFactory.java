/*
 * Lazily builds one process-wide network call factory, backed by a default NV network service, for
 * Retrofit to use as its raw call factory. getInstance stores the context and then touches the
 * holder class, whose static initializer builds the single instance on first use.
 */
package com.meituan.doraemon.net.retrofit;

import android.content.Context;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.NVNetworkService;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.retrofit2.callfactory.nvnetwork.NVNetworkCallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

public class MCRawCallFactory {
    private static Context sContext;
    private NVNetworkCallFactory sCallFactory;

    static {
        b.a("b3c52087d267f84c9eecda98829acd2c");
    }

    private static class Holder {
        private static MCRawCallFactory INSTANCE = new MCRawCallFactory(sContext.getApplicationContext());
    }

    public static MCRawCallFactory getInstance(Context context) {
        // This must be set before Holder loads. Contexts passed on later calls do not change the
        // instance that was already built.
        sContext = context;
        return Holder.INSTANCE;
    }

    private MCRawCallFactory(Context context) {
        sCallFactory = NVNetworkCallFactory.create(provideNVNetworkService(context));
    }

    public RawCall.Factory getCallFactory() {
        return sCallFactory;
    }

    private NVNetworkService provideNVNetworkService(Context context) {
        return new NVDefaultNetworkService.Builder(context).build();
    }
}
