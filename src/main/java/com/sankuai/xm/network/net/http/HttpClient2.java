/*
 * Plain HTTP service: createClient hands each request to a new HttpCall bound to this service,
 * which reads this service's interceptors and timeouts.
 */
package com.sankuai.xm.network.net.http;

import android.content.Context;

import com.sankuai.xm.network.NetworkLog;
import com.sankuai.xm.network.net.AbstractNetService;
import com.sankuai.xm.network.net.NetResponse;
import com.sankuai.xm.network.net.NetworkClient;
import com.sankuai.xm.network.net.config.NetConfig;

public class HttpClient2 extends AbstractNetService {

    static {
        com.meituan.android.paladin.b.a("d222e4e87d8ec9e56d9974bcbdf6935d");
    }

    @Override
    public void init(Context context, NetConfig netConfig) {
        NetworkLog.info("HttpClient::init");
    }

    @Override
    public NetworkClient createClient(NetResponse request) {
        return new HttpCall(this, request);
    }
}
