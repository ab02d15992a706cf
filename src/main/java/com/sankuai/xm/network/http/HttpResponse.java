package com.sankuai.xm.network.http;

/**
 * The answer an HttpChain gives for its request: status code and body.
 */
public class HttpResponse {
    private final int code;
    private final String body;

    public HttpResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }
}
