package com.sankuai.xm.base;

import com.sankuai.xm.network.httpurlconnection.HttpTask2;

import java.util.HashMap;
import java.util.Map;

/**
 * A request to the IM server's HTTP side: its url, the parameters sent as its JSON body, extra
 * headers, and the task told how it went.
 */
public class HttpRequest {
    private final String url;
    private final Map<String, Object> params;
    private final Map<String, String> headers;
    private HttpTask2 task;
    private volatile boolean cancelled;

    public HttpRequest(String url, Map<String, Object> params, Map<String, String> headers) {
        this.url = url;
        this.params = params == null ? new HashMap<String, Object>() : params;
        this.headers = headers == null ? new HashMap<String, String>() : headers;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public HttpTask2 getTask() {
        return task;
    }

    public void setTask(HttpTask2 task) {
        this.task = task;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }
}
