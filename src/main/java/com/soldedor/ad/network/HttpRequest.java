package com.soldedor.ad.network;

import java.util.Map;

/**
 * One ad request: its URL, headers, and a body with its content type (none for a GET).
 */
public class HttpRequest {
    private final String url;
    private final Map<String, Object> headers;
    private final String body;
    private final String contentType;

    public HttpRequest(String url, Map<String, Object> headers, String body, String contentType) {
        this.url = url;
        this.headers = headers;
        this.body = body;
        this.contentType = contentType;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, Object> getHeaders() {
        return headers;
    }

    public String getBody() {
        return body;
    }

    public String getContentType() {
        return contentType;
    }
}
