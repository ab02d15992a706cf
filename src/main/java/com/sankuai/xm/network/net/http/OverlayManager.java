package com.sankuai.xm.network.net.http;

import com.sankuai.xm.network.net.AbstractNetService;
import com.sankuai.xm.network.net.NetRequest;
import com.sankuai.xm.network.net.NetResponse;
import com.sankuai.xm.network.net.NetworkClient;

import java.util.List;

/**
 * The chain an HttpCall runs its request through: the link at index gets the chain, and its
 * proceed hands the (maybe changed) request to the next link.
 */
public class OverlayManager {
    private final List<UrlFilter> filters;
    private final AbstractNetService service;
    private final NetworkClient call;
    private final NetResponse request;
    private final int index;

    public OverlayManager(List<UrlFilter> filters, AbstractNetService service, NetworkClient call, NetResponse request, int index) {
        this.filters = filters;
        this.service = service;
        this.call = call;
        this.request = request;
        this.index = index;
    }

    public NetResponse getResponse() {
        return request;
    }

    public NetRequest proceed(NetResponse request) throws Exception {
        if (index >= filters.size()) {
            throw new IllegalStateException("no link left to run the request");
        }
        OverlayManager next = new OverlayManager(filters, service, call, request, index + 1);
        return filters.get(index).intercept(next);
    }
}
