/*
 * A request that loads a result of type T from a chosen origin, reports whether it is cached, and
 * also handles HTTP responses into that same type.
 */
package com.sankuai.model;

import java.io.IOException;

import org.apache.http.client.ResponseHandler;

public interface Request<T> extends ResponseHandler<T> {
    T load(Origin origin) throws IOException;

    boolean isCached();

    public enum Origin {
        NET,
        LOCAL,
        UNSPECIFIED,
        NET_PREFERED
    }
}
