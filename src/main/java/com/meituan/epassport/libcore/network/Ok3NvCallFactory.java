/*
 * Picks, for each request, between two raw-call factories: one backed by OkHttp and one backed by
 * NVNetworkCallFactory. Callers build it through either create overload and may then call
 * setUseNVNetwork. get sends a request to the NV factory only when that flag is set and
 * NVGlobal.tunnelStatus() returns 10000; every other request goes to the OkHttp factory.
 */
package com.meituan.epassport.libcore.network;

import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.NVNetworkService;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.callfactory.nvnetwork.NVNetworkCallFactory;
import com.sankuai.meituan.retrofit2.callfactory.okhttp.OkHttpCallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.squareup.okhttp.OkHttpClient;

public class Ok3NvCallFactory implements RawCall.Factory {

    static {
        b.a("c0b132e3e57a88f77db88d6bfe47f175");
    }

    public static Ok3NvCallFactory create(OkHttpClient ok, NVNetworkService nv) {
        return new Ok3NvCallFactory(ok, nv);
    }

    public static Ok3NvCallFactory create(OkHttpCallFactory ok, NVNetworkCallFactory nv) {
        return new Ok3NvCallFactory(ok, nv);
    }

    private OkHttpCallFactory okHttpCallFactory;
    private NVNetworkCallFactory nvNetworkCallFactory;
    /**
     * Defaults to false, so until setUseNVNetwork(true) is called every request goes through
     * OkHttp.
     */
    private boolean useNVNetwork = false;

    /**
     * Leaves both factory fields null, so a subclass using this constructor must supply its own
     * routing before get is reached.
     */
    protected Ok3NvCallFactory() {
    }

    private Ok3NvCallFactory(OkHttpClient ok, NVNetworkService nv) {
        okHttpCallFactory = OkHttpCallFactory.create(ok);
        nvNetworkCallFactory = NVNetworkCallFactory.create(nv);
    }

    private Ok3NvCallFactory(OkHttpCallFactory ok, NVNetworkCallFactory nv) {
        okHttpCallFactory = ok;
        nvNetworkCallFactory = nv;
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
        // Only the exact status 10000 picks the NV factory; any other status falls through to
        // OkHttp even when the flag is on.
        if (useNVNetwork && NVGlobal.tunnelStatus() == 10000) {
            return nvNetworkCallFactory.get(request);
        } else {
            // Runs only when NV was requested but not picked: if NVGlobal is initialised,
            // background mode is switched off before falling back to OkHttp.
            if (useNVNetwork && NVGlobal.isInit()) {
                NVGlobal.setBackgroundMode(false);
            }
            return okHttpCallFactory.get(request);
        }
    }
}
