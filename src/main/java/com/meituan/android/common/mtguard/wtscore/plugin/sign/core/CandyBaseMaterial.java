package com.meituan.android.common.mtguard.wtscore.plugin.sign.core;

import java.net.URI;
import java.util.Map;

/**
 * One request as the guard's signer sees it: its URI, whether it carries a body (and which), its
 * user agent and content type; the HTTP method (for methods other than GET and POST) and the
 * request's own headers are set on it before signing.
 */
public abstract class CandyBaseMaterial {

    private String httpMethod;
    private Map<String, String> headers;

    protected abstract URI getFinalUri();

    protected abstract boolean isPost();

    public abstract byte[] getPostContent();

    public abstract String getUserAgent();

    public abstract String getContentType();

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    /** The method set, else POST for a request with a body and GET for one without. */
    public String getHttpMethod() {
        if (httpMethod != null) {
            return httpMethod;
        }
        return isPost() ? "POST" : "GET";
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
