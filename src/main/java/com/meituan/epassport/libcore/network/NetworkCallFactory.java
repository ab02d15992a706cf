/*
 * For each request, picks either the NV network stack or OkHttp, using a flag set through
 * setNvEnabled together with the global NetworkConfig.
 */
package com.meituan.epassport.libcore.network;

import com.dianping.nvnetwork.NVNetworkService;
import com.dianping.nvnetwork.NetworkConfig;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.callfactory.nvnetwork.NVNetworkCallFactory;
import com.sankuai.meituan.retrofit2.callfactory.okhttp.OkHttpCallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.squareup.okhttp.OkHttpClient;

public class NetworkCallFactory implements RawCall.Factory {
    private boolean nvEnabled = false;
    private OkHttpCallFactory okHttpFactory;
    private NVNetworkCallFactory nvFactory;

    static {
        PaladinResources.register("c0b132e3e57a88f77db88d6bfe47f175");
    }

    public static NetworkCallFactory create(OkHttpClient httpClient, NVNetworkService networkService) {
        return new NetworkCallFactory(httpClient, networkService);
    }

    /**
     * Leaves both delegates null, so only instances built by create have factories for get to use.
     */
    protected NetworkCallFactory() {
    }

    private NetworkCallFactory(OkHttpClient httpClient, NVNetworkService networkService) {
        okHttpFactory = OkHttpCallFactory.create(httpClient);
        nvFactory = NVNetworkCallFactory.create(networkService);
    }

    public void setNvEnabled(final boolean enabled) {
        nvEnabled = enabled;
    }

    @Override
    public RawCall get(final Request request) {
        // NV handles the request only when the flag is on and the mode equals 10000; in every
        // other case OkHttp does.
        if (nvEnabled && NetworkConfig.getMode() == 10000) {
            return nvFactory.get(request);
        } else {
            // Falling back while the flag is on also switches NetworkConfig off globally, so the
            // next prepareApi computes false and later requests stay on OkHttp.
            if (nvEnabled && NetworkConfig.isEnabled()) {
                NetworkConfig.setEnabled(false);
            }
            return okHttpFactory.get(request);
        }
    }
}
