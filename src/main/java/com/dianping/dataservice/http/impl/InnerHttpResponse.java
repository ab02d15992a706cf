package com.dianping.dataservice.http.impl;

import com.dianping.apache.http.NameValuePair;

import java.util.List;

/**
 * An HttpResponse that also tells which channel brought it ("http", "tunnel", ...).
 */
public class InnerHttpResponse extends BasicHttpResponse {

    private final String from;
    /** Which way it came (0 http, 1 tunnel, ...), the tunnel kind and the server address. */
    public int source;
    public int tunnel;
    public String ip;

    public InnerHttpResponse(int statusCode, Object result, List<NameValuePair> headers, Object error, String from) {
        super(statusCode, result, headers, error);
        this.from = from;
    }

    public String from() {
        return from;
    }
}
