package com.soldedor.ad.network;

import com.soldedor.ad.network.model.HttpResponse;

/**
 * Runs one ad request and gives back its response, or null when it could not be sent.
 */
public interface HttpService {
    HttpResponse execute(HttpRequest request, String cacheToken);
}
