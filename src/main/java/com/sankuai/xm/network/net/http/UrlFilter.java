package com.sankuai.xm.network.net.http;

import com.sankuai.xm.network.net.NetRequest;

/**
 * One link of an HttpCall's chain: it may change the request, hands it on with chain.proceed and
 * may change what comes back; the last link (HttpExecutor) makes the HTTP call itself.
 */
public interface UrlFilter {
    NetRequest intercept(OverlayManager chain) throws Exception;
}
