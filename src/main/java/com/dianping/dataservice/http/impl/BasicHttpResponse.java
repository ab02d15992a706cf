/*
 * Holds a status code, body, headers and error and answers both HttpResponse and HttpResponseInfo
 * from the same fields: getType is the status code, getFirst the result and getSecond the error,
 * which HttpService.TO_HTTP_RESPONSE reads back. The fields are set once, but the header list is
 * kept as passed, not copied.
 */
package com.dianping.dataservice.http.impl;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.http.HttpResponse;
import com.dianping.dataservice.http.HttpResponseInfo;

import java.util.List;

/**
 * A plain HttpResponse: status code, body (result), headers and error.
 */
public class BasicHttpResponse implements HttpResponse, HttpResponseInfo {

    private final int statusCode;
    private final Object result;
    private final List<NameValuePair> headers;
    private final Object error;

    public BasicHttpResponse(int statusCode, Object result, List<NameValuePair> headers, Object error) {
        this.statusCode = statusCode;
        this.result = result;
        this.headers = headers;
        this.error = error;
    }

    @Override
    public int statusCode() {
        return statusCode;
    }

    @Override
    public Object result() {
        return result;
    }

    @Override
    public List<NameValuePair> headers() {
        return headers;
    }

    @Override
    public Object error() {
        return error;
    }

    @Override
    public int getType() {
        return statusCode;
    }

    @Override
    public List<NameValuePair> getHeaders() {
        return headers;
    }

    @Override
    public Object getFirst() {
        return result;
    }

    @Override
    public Object getSecond() {
        return error;
    }

    @Override
    public String toString() {
        // Example: status 404 with an error gives "HttpResponse(404, " followed by the error and
        // ")"; with no error it gives "HttpResponse(404)".
        return "HttpResponse(" + statusCode + (error == null ? "" : ", " + error) + ")";
    }
}
