/*
 * Sends one Request2 through HttpUrlConnectionClient on a BaseHttpService pool thread and gives
 * the outcome to the request. The request then calls back onResponse or onError, which take the
 * task out of the service's pending map. A 2xx status becomes the request's response. Any other
 * status, or a thrown exception, is first offered to the request's retry policy, which can
 * reschedule this same task. It becomes an error only when no retry is left. The canceled flag is
 * checked before and after the network call, so a cancelled task delivers nothing.
 */
package com.sankuai.xm.network.httpurlconnection;

import android.text.TextUtils;

import com.sankuai.xm.network.Request2;
import com.sankuai.xm.network.Response2;
import com.sankuai.xm.network.httpurlconnection.retry.RetryPolicy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs one Request2 over HttpUrlConnectionClient (POST when it has a body, else GET) and gives
 * the request its response or error; a failure is tried again while the request's retry policy
 * allows, after the policy's delay.
 */
public class HttpUrlConnectionTask extends HttpTask {
    private final BaseHttpService service;
    private final Request2 request;
    private volatile boolean canceled;

    public HttpUrlConnectionTask(BaseHttpService service, Request2 request) {
        this.service = service;
        this.request = request;
        // Registering itself on the request lets BaseHttpService.remove find and cancel this task
        // from the request alone.
        request.setHttpTask(this);
    }

    public Request2 getRequest() {
        return request;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void execute() {
        if (canceled) {
            return;
        }
        request.setStartTime(System.currentTimeMillis());
        try {
            // An empty or null body selects GET; any other body is sent by POST.
            HttpUrlConnectionClient.HttpResult result = TextUtils.isEmpty(request.getBody())
                    ? HttpUrlConnectionClient.get(request.getUrl(), request.getHeaders(), request.getConnectTimeout(), request.getReadTimeout())
                    : HttpUrlConnectionClient.post(request.getUrl(), request.getBody(), request.getHeaders(), request.getConnectTimeout(), request.getReadTimeout());
            if (canceled) {
                return;
            }
            int code = result.getHttpCode();
            if (code >= 200 && code < 300) {
                request.setResponse(new Response2(code, result.getBody(), flatten(result.getHeaders()), -1));
            } else if (!retry()) {
                // Reached only when retry() declined, so the request's error is set only after its
                // last allowed attempt.
                request.setError(code, result.getErrorMessage(), code, 0);
            }
        } catch (Exception e) {
            if (!canceled && !retry()) {
                request.setError(-1, String.valueOf(e), 0, 1);
            }
        }
    }

    private boolean retry() {
        RetryPolicy policy = request.getRetryPolicy();
        if (policy == null || !policy.advance()) {
            return false;
        }
        service.schedule(this, policy.getDelay());
        return true;
    }

    /**
     * Keeps the first value of each header and skips entries that have a null key or no values.
     */
    private static Map<String, String> flatten(Map<String, List<String>> headers) {
        Map<String, String> map = new HashMap<>();
        if (headers != null) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getValue() != null && !e.getValue().isEmpty()) {
                    map.put(e.getKey(), e.getValue().get(0));
                }
            }
        }
        return map;
    }

    @Override
    public void onResponse(Response2 response) {
        service.onTaskDone(this);
    }

    @Override
    public void onError(Request2 request) {
        service.onTaskDone(this);
    }
}
