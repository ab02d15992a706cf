/*
 * Picks a network client implementation for a numeric channel type. Type 2 gets a new SharkClient
 * and any other value gets a new HttpClient2; the type is logged first.
 */
package com.sankuai.xm.network;

import com.sankuai.xm.network.net.AbstractNetService;
import com.sankuai.xm.network.net.BaseNetClientFactory;
import com.sankuai.xm.network.net.http.HttpClient2;
import com.sankuai.xm.network.net.shark.SharkClient;

public class NetClientFactory extends BaseNetClientFactory {

    static {
        com.meituan.android.paladin.b.a("536ed565c861334def86c42eb03295dd");
    }

    @Override
    public AbstractNetService createNetClient(int type) {
        // Each call builds a fresh client, and nothing is cached or reused here.
        NetworkLog.info("NetClientFactory createNetClient type "+type);
        // 类型 2 使用 Shark 通道，其余走 HTTP
        if (type == 2) {
            return new SharkClient();
        }
        return new HttpClient2();
    }
}
