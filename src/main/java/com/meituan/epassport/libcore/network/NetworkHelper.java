/*
 * Lazily builds the one NetworkCallFactory shared by every Retrofit client here, combining an
 * OkHttp client that has 60-second connect and read timeouts with an NV network service.
 */
package com.meituan.epassport.libcore.network;

import android.content.Context;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.NVNetworkService;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.EPassportSDK;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

public class NetworkHelper {
    /**
     * Volatile for the double-checked locking in getCallFactory.
     */
    private static volatile NetworkCallFactory callFactory;

    static {
        PaladinResources.register("64df7b181e5af188714308695f095e50");
    }

    private NetworkHelper() {}

    public static NetworkCallFactory getCallFactory() {
        if (callFactory == null) {
            synchronized (NetworkHelper.class) {
                if (callFactory == null) {
                    // Both underlying clients are built inside the lock, once per process.
                    callFactory = NetworkCallFactory.create(createHttpClient(), createNetworkService());
                }
            }
        }

        return callFactory;
    }

    private static OkHttpClient createHttpClient() {
        OkHttpClient httpClient = new OkHttpClient();
        httpClient.setConnectTimeout(60, TimeUnit.SECONDS);
        httpClient.setReadTimeout(60, TimeUnit.SECONDS);
        return httpClient;
    }

    private static NVNetworkService createNetworkService() {
        // EPassportSDK must already hold a context when getCallFactory is first called, because
        // the service is built at that moment.
        Context context = EPassportSDK.getInstance().getContext();
        NVDefaultNetworkService.Builder builder = new NVDefaultNetworkService.Builder(context).enableMock(true);
        return builder.build();
    }
}
