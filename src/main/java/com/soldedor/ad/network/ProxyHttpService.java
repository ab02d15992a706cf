/*
 * Forwards each execute call, with its request and cache token unchanged, to the wrapped service.
 */
package com.soldedor.ad.network;

import com.soldedor.ad.network.model.HttpResponse;

/**
 * Hands every request to the service it wraps.
 */
class ProxyHttpService implements HttpService {
    private final HttpService delegate;

    ProxyHttpService(HttpService delegate) {
        this.delegate = delegate;
    }

    @Override
    public HttpResponse execute(HttpRequest request, String cacheToken) {
        // A null delegate gives null, which callers read as a request not sent.
        return delegate == null ? null : delegate.execute(request, cacheToken);
    }
}
