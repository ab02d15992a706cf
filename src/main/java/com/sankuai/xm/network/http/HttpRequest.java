/*
 * Mutable description of an outgoing HTTP call: URL, a body string or a RequestBodyWriter,
 * headers, timeouts, a compression flag and a priority. Headers sit in a HashMap, so putHeader
 * replaces an earlier value of the same name and insertion order is not kept. toString shows only
 * the URL and headers.
 */
package com.sankuai.xm.network.http;

import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
    private String url;
    private String body;
    private RequestBodyWriter handler;
    private Map<String, String> headers = new HashMap<>();
    /**
     * Both timeouts stay 0 unless a setter is called.
     */
    private int connectTimeout;
    private int readTimeout;
    private boolean compressionEnabled = false;
    /**
     * There is no setter, so isRetryable returns true for every request.
     */
    private boolean retryable = true;
    /**
     * Stays -1 until setPriority is called.
     */
    private int priority = -1;

    static {
        com.meituan.android.paladin.b.a("e293411a12c07fc2637ef81d875890f3");
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void putHeader(String name, String value) {
        headers.put(name, value);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setHandler(RequestBodyWriter handler) {
        this.handler = handler;
    }

    public RequestBodyWriter getHandler() {
        return handler;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setCompressionEnabled(boolean enable) {
        compressionEnabled = enable;
    }

    public boolean isCompressionEnabled() {
        return compressionEnabled;
    }

    public boolean isRetryable() {
        return retryable;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    private String joinHeaders() {
        String str = "";
        Map<String, String> map = getHeaders();
        if (map == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Example: headers {A=1, B=2} give "A:1 B:2 " in map iteration order, with a trailing
            // space.
            str = str + entry.getKey() + ":" + entry.getValue() + " ";
        }
        return str;
    }

    @Override
    public String toString() {
        try {
            String header = joinHeaders();
            return "Request{ "
                    + " url= " + url
                    + " header= " + header
                    + " }";
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only if building the text throws. It falls back to Object's class-name-and-hash
        // form.
        return super.toString();
    }
}
