package com.dianping.dataservice.mapi.impl;

/**
 * Hears that the server refused a request's token (HTTP 401), with the new token the server sent
 * in its answer, if any.
 */
public interface UnauthorizedListener {
    void onUnauthorized(String token);
}
