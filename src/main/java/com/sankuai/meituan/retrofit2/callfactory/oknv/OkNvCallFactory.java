/*
 * Routes each request to one of two underlying call factories, an OkHttp-based one or an NV
 * network one, chosen by a single flag. Both factories are either built here from their clients or
 * passed in ready-made, and both are kept for the object's lifetime. get() reads the flag on every
 * call, so a setUseNVNetwork change affects only calls created after it.
 */
package com.sankuai.meituan.retrofit2.callfactory.oknv;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.callfactory.nvnetwork.NVNetworkCallFactory;
import com.sankuai.meituan.retrofit2.callfactory.okhttp.OkHttpCallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.squareup.okhttp.OkHttpClient;

public class OkNvCallFactory implements RawCall.Factory {

    private OkHttpCallFactory okHttpCallFactory;
    private NVNetworkCallFactory nvNetworkCallFactory;
    /**
     * Defaults to false, so requests go to the OkHttp factory until setUseNVNetwork(true) is
     * called.
     */
    private boolean useNVNetwork = false;

    public static OkNvCallFactory create(OkHttpClient okHttpClient, NVDefaultNetworkService nvNetworkClient) {
        return new OkNvCallFactory(okHttpClient, nvNetworkClient);
    }

    public static OkNvCallFactory create(OkHttpCallFactory okHttpCallFactory, NVNetworkCallFactory nvNetworkCallFactory) {
        return new OkNvCallFactory(okHttpCallFactory, nvNetworkCallFactory);
    }

    /**
     * Leaves both factories unset; get() on such an instance depends on a subclass supplying its
     * own behaviour.
     */
    protected OkNvCallFactory() {
    }

    private OkNvCallFactory(OkHttpClient okHttpClient, NVDefaultNetworkService nvNetworkClient) {
        okHttpCallFactory = OkHttpCallFactory.create(okHttpClient);
        nvNetworkCallFactory = NVNetworkCallFactory.create(nvNetworkClient);
    }

    private OkNvCallFactory(OkHttpCallFactory okHttpCallFactory, NVNetworkCallFactory nvNetworkCallFactory) {
        this.okHttpCallFactory = okHttpCallFactory;
        this.nvNetworkCallFactory = nvNetworkCallFactory;
    }

    public OkHttpCallFactory getOkHttpCallFactory() {
        return okHttpCallFactory;
    }

    public NVNetworkCallFactory getNvNetworkCallFactory() {
        return nvNetworkCallFactory;
    }

    public void setUseNVNetwork(boolean useNVNetwork) {
        this.useNVNetwork = useNVNetwork;
    }

    @Override
    public RawCall get(Request request) {
        // The flag is read per request and the choice is not remembered, so two calls made around
        // a flag change may use different stacks.
        return useNVNetwork ? nvNetworkCallFactory.get(request) : okHttpCallFactory.get(request);
    }
}
