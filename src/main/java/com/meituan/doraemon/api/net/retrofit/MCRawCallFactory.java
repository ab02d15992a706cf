/*
 * Holds one process-wide call factory that runs requests over an OkHttp 3 client together with an
 * NV network service, with setUseNVNetwork(true). The instance is built lazily the first time
 * Holder is touched, from the application context of the context passed then; later getInstance
 * calls overwrite sContext but reuse the same instance.
 */
package com.meituan.doraemon.api.net.retrofit;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.NVGlobalConfig;
import com.dianping.nvnetwork.NVNetworkService;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.retrofit2.callfactory.ok3nv.Ok3NvCallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import okhttp3.OkHttpClient;

public class MCRawCallFactory {
    /**
     * An instance field despite its name, reached only through the single Holder instance.
     */
    private Ok3NvCallFactory sCallFactory;

    @SuppressLint("StaticFieldLeak")
    private static Context sContext;

    static {
        PaladinResources.record("15a2e1502c2ab3a8be7eba4999753e1d");
    }

    private static class Holder {
        @SuppressLint("StaticFieldLeak")
        private static MCRawCallFactory INSTANCE = new MCRawCallFactory(sContext.getApplicationContext());
    }

    public static MCRawCallFactory getInstance(Context context) {
        // The first call must pass a non-null context, or Holder's initialization fails and the
        // holder cannot be used afterwards.
        sContext = context;
        return Holder.INSTANCE;
    }

    private MCRawCallFactory(Context context) {
        // Builds one call factory from a default OkHttpClient and an NV service that uses the
        // global NVGlobalConfig.
        sCallFactory = Ok3NvCallFactory.create(provideOkHttpClient(), provideNVNetworkService(context));
        sCallFactory.setUseNVNetwork(true);
    }

    public RawCall.Factory getCallFactory() {
        return sCallFactory;
    }

    private NVNetworkService provideNVNetworkService(Context context) {
        NVDefaultNetworkService.Builder builder = new NVDefaultNetworkService.Builder(context);
        builder.config(NVGlobalConfig.instance());
        return builder.build();
    }

    private OkHttpClient provideOkHttpClient() {
        // A plain OkHttp client with library default settings.
        return new OkHttpClient.Builder().build();
    }

}
