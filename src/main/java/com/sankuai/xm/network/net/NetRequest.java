/*
 * Plain holder for an outgoing request's priority, headers, URL, body, timeout and retry count,
 * with no checks on any value.
 */
package com.sankuai.xm.network.net;

import java.util.Map;

public class NetRequest {

    private int priority;
    /**
     * The map is stored as given, so later changes to it by the caller show through getHeaders.
     */
    private Map<String, String> headers;
    private String url;
    private String body;
    private long timeout;
    /**
     * Defaults to -1, while every other field starts at zero or null. setRetryCount accepts any
     * value, negatives included.
     */
    private int retryCount = -1;

    static {
        com.meituan.android.paladin.b.a("f4e3503d9085be5c5d62e3eefe2c2b42");
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getRetryCount() {
        return retryCount;
    }
}
