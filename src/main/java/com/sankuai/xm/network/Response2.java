/*
 * Holds a response's status code, body, headers and sub-code, all set only through the
 * constructors. It also keeps a back-reference to the Request2 that Request2.setResponse fills in.
 */
package com.sankuai.xm.network;

import java.util.Map;

/**
 * 公用http框架的响应
 */
public class Response2 {
    private Request2 request;
    private int subCode = -1;
    private int statusCode;
    private String body;

    /**
     * Null unless it is passed to the four-argument constructor.
     */
    private Map<String, String> headers;

    static {
        com.meituan.android.paladin.b.a("96657f9c24a150e060855e3c84db5e57");
    }

    public Response2(int statusCode, String body, Map<String, String> headers, int subCode) {
        this.statusCode = statusCode;
        this.body = body;
        this.headers = headers;
        this.subCode = subCode;
    }

    /**
     * Defaults to status 0, an empty body, null headers and sub-code -1.
     */
    public Response2() {
        this(0, "");
    }


    public Response2(int statusCode, String body) {
        this(statusCode, body, null, -1);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }


    public Request2 getRequest() {
        return request;
    }

    public void setRequest(Request2 request) {
        this.request = request;
    }

    public int getSubCode() {
        return subCode;
    }
}
