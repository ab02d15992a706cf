package com.soldedor.ad.network;

import android.content.Context;

import com.soldedor.ad.network.model.HttpResponse;

/**
 * Sends requests as the host app (its User-Agent), over the shared OkHttp client.
 */
class ContextHttpService implements HttpService {
    private final HttpService network;

    ContextHttpService(Context context) {
        network = new OkHttpNetwork(context);
    }

    @Override
    public HttpResponse execute(HttpRequest request, String cacheToken) {
        return network.execute(request, cacheToken);
    }
}
