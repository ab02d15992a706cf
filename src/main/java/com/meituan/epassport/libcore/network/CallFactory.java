/*
 * Lazily builds one process-wide Ok3NvCallFactory that pairs an OkHttpClient with an NV network
 * service. ApiHelper's client and the scan-login client both use this same instance, so flags set
 * on it are shared.
 */
package com.meituan.epassport.libcore.network;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.NVNetworkService;
import com.meituan.android.paladin.b;
import com.meituan.epassport.EPassportSDK;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

public class CallFactory {

    /**
     * Both values are seconds, applied in createOkHttpClient: up to 60 s to connect, and up to 60
     * s per read.
     */
    private static final int CONNECT_TIMEOUT = 60;
    private static final int READ_TIMEOUT = 60;

    private static volatile Ok3NvCallFactory sCallFactory;

    static {
        b.a("64df7b181e5af188714308695f095e50");
    }

    private CallFactory() {
    }

    public static Ok3NvCallFactory getInstance() {
        if (sCallFactory == null) {
            synchronized (CallFactory.class) {
                if (sCallFactory == null) {
                    sCallFactory = Ok3NvCallFactory.create(createOkHttpClient(), createNVNetworkService());
                }
            }
        }
        return sCallFactory;
    }

    private static OkHttpClient createOkHttpClient() {
        final OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);
        client.setReadTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
        return client;
    }

    private static NVNetworkService createNVNetworkService() {
        // Needs EPassportSDK's context when getInstance first runs.
        return new NVDefaultNetworkService.Builder(EPassportSDK.getInstance().getContext()).enableMock(true).build();
    }
}
