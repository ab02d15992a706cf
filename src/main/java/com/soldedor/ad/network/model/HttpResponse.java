package com.soldedor.ad.network.model;

/**
 * The answer to an ad request; each network service reads its body its own way.
 */
public abstract class HttpResponse {
    public abstract Object getBody();

    public abstract void setBody(Object object);
}
