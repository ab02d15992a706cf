/*
 * Carries one HTTP request through the shared framework and collects its outcome. Callers set the
 * URL, headers and body, attach an HttpTask, and call runHttpTask to start it. The transport then
 * calls setResponse or one of the setError overloads, which link the result back to this request
 * and then call the task's finish and its matching callback. Identity rests on the random
 * requestId, so two instances are equal only when they share that ID. An optional MergeTask lets a
 * later request be folded into this one, and the RetryPolicy defaults to no retries.
 */
package com.sankuai.xm.network;

import com.sankuai.xm.base.util.ChecksumUtils;
import com.sankuai.xm.base.util.TextHelper;
import com.sankuai.xm.network.httpurlconnection.HttpTask;
import com.sankuai.xm.network.httpurlconnection.merge.MergeTask;
import com.sankuai.xm.network.httpurlconnection.retry.NoRetryPolicy;
import com.sankuai.xm.network.httpurlconnection.retry.RetryPolicy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 公用http框架的请求
 */
public class Request2 {
    /**
     * Stored as given, and nothing in this class reads it.
     */
    private int priority = 0;
    private String url = "";
    private Map<String, String> headers = new HashMap<>();
    private Map<String, List<String>> multiValueHeaders = new HashMap<>();
    private String body = "";
    private int connectTimeout;
    private int readTimeout;
    private int retryCount = 0;
    private boolean enabled; // 请求是否打开 默认false 开关关闭
    private HttpTask httpTask = null;

    private Response2 response = null;
    private RequestError error = null;
    /**
     * Drives equals and hashCode, so changing it after the request is in a hash-based collection
     * breaks lookups.
     */
    protected String requestId = UUID.randomUUID().toString();
    private long startTime = 0; //记录发起请求的时间
    private MergeTask merger = null;
    private RetryPolicy retryPolicy = new NoRetryPolicy(); //默认无重试

    static {
        com.meituan.android.paladin.b.a("3604135b53f9aa9dc63ef6a8070a6329");
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The first read adds an M-TraceId header holding a random long, then returns the live map, so
     * the caller's edits change this request. toString also triggers this because it reads through
     * here.
     */
    public Map<String, String> getHeaders() {
        if (!headers.containsKey("M-TraceId")) {
            headers.put("M-TraceId", Long.toString(ChecksumUtils.randomLong()));
        }
        return headers;
    }

    /**
     * Replaces the whole map, including any trace ID already generated.
     */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setRetryCount(int count) {
        this.retryCount = count;
    }

    public int getConnectTimeout() {
        return this.connectTimeout;
    }

    public int getReadTimeout() {
        return this.readTimeout;
    }

    @Override
    public String toString() {
        // If formatting the headers or body throws, the result falls back to Object.toString.
        try {
            String headerStr = headersToString();
            String bodyStr = getBody();
            return "Request{ " +
                    " url= " + url +
                    " header= " + headerStr +
                    " body= " + bodyStr +
                    " }";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.toString();
    }

    /**
     * Produces "key:value " for each entry, in map iteration order, with a trailing space.
     */
    private String headersToString() {
        String str = "";
        Map<String, String> headerMap = getHeaders();
        if (headerMap == null)
            return str;
        for (Map.Entry<String, String> entry : headerMap.entrySet()) {
            str += entry.getKey() + ":" + entry.getValue() + " ";
        }
        return str;
    }

    public HttpTask getHttpTask() {
        return this.httpTask;
    }

    public void setHttpTask(HttpTask taskCache) {
        this.httpTask = taskCache;
    }

    public Response2 getResponse() {
        return response;
    }

    public RequestError getError() {
        return error;
    }

    public boolean hasError() {
        return error != null;
    }

    /**
     * Empty names are ignored and null values are stored as "", so this path never puts a null
     * value in the map.
     */
    public void addHeader(String header, String value) {
        if (TextHelper.isEmpty(header)) {
            return;
        }

        if (headers == null) {
            headers = new HashMap<>();
        }

        if (value == null) {
            value = "";
        }
        headers.put(header, value);
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * Does nothing when no task is attached.
     */
    public void runHttpTask() {
        HttpTask task = getHttpTask();
        if (task != null) {
            task.execute();
        }
    }

    /**
     * The response is linked back to this request before the task is told, and finish runs before
     * onResponse.
     */
    public void setResponse(Response2 response) {
        this.response = response;
        if (this.response != null) {
            this.response.setRequest(this);
        }
        if (httpTask != null) {
            httpTask.finish();
            httpTask.onResponse(response);
        }
    }

    /**
     * Passing null clears the error but still finishes the task and calls onError.
     */
    public void setError(RequestError error) {
        this.error = error;
        if (this.error != null) {
            this.error.setRequest(this);
            // The error body is set to the request URL, replacing whatever it held.
            this.error.setBody(url);
        }
        if (httpTask != null) {
            httpTask.finish();
            httpTask.onError(this);
        }
    }

    public void setEnabled(boolean open) {
        enabled = open;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Builds a new error, so httpStatus and retryFlag come from the caller instead of the defaults
     * of 200 and -1.
     */
    public void setError(int code, String message, int httpStatus, int retryFlag) {
        error = new RequestError(code, message);
        error.setRequest(this);
        error.setHttpStatus(httpStatus);
        error.setBody(url);
        error.setRetryFlag(retryFlag);
        if (httpTask != null) {
            httpTask.finish();
            httpTask.onError(this);
        }
    }

    /**
     * Reads without generating one, so it returns "-1" until getHeaders, toString or a caller has
     * set M-TraceId.
     */
    public String getTraceId() {
        if (headers.containsKey("M-TraceId")) {
            return headers.get("M-TraceId");
        }
        return "-1";
    }
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Request2 request = (Request2) o;

        return requestId.equals(request.requestId);

    }

    @Override
    public int hashCode() {
        return requestId.hashCode();
    }

    public boolean isMerged() {
        return merger != null;
    }

    public void setMerger(MergeTask merger) {
        this.merger = merger;
    }

    /**
     * Passes the later request first and this one second; does nothing when no merger is set.
     */
    public void mergeWith(Request2 laterRequest) {
        if (merger != null)
            merger.merge(laterRequest, this);
    }

    /**
     * An empty key here and a time of 0 below mark an unmerged request.
     */
    public String getMergeKey() {
        return (merger == null) ? "" : merger.getKey();
    }

    public long getMergeTime() {
        return (merger == null) ? 0 : merger.getTime();
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    /**
     * Error details tied to one request. httpStatus defaults to 200 and retryFlag to -1 unless
     * they are set.
     */
    public static class RequestError {
        private int code;
        private String message;
        private int httpStatus;
        private int retryFlag = -1;

        private String body;
        private Request2 request = null;

        public RequestError() {
            this.code = 0;
            this.message = "";
            this.httpStatus = 200;
            this.body = "";
            this.retryFlag = -1;
        }

        /**
         * retryFlag keeps its field default of -1.
         */
        public RequestError(int code, String message) {
            this.code = code;
            this.message = message;
            this.httpStatus = 200;
            this.body = "";
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public Request2 getRequest() {
            return request;
        }

        public void setRequest(Request2 request) {
            this.request = request;
        }

        public int getHttpStatus() {
            return httpStatus;
        }

        public void setHttpStatus(int httpStatus) {
            this.httpStatus = httpStatus;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public void setRetryFlag(int flag) {
            this.retryFlag = flag;
        }

        public int getRetryFlag() {
            return retryFlag;
        }
    }
}
