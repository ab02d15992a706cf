/*
 * Singleton HTTP service that adds engine setup to BaseHttpService and passes enqueue, remove,
 * schedule and cancel calls straight to it. It also sends legacy HttpRequest objects as JSON POSTs
 * on a thread pool. It parses each reply and reports it to the request's task.
 */
package com.sankuai.xm.network.httpurlconnection;

import android.content.Context;

import com.sankuai.xm.network.Request2;
import com.sankuai.xm.network.http.HttpEngineFactory;

public class HttpUrlConnectionService extends BaseHttpService {

    private static final HttpUrlConnectionService INSTANCE;

    static {
        com.meituan.android.paladin.b.a("866d930ff63acc602f966da3c108f4cd");
        INSTANCE = new HttpUrlConnectionService();
    }

    /**
     * The engine factory is initialised before the base service's own init runs.
     */
    @Override
    public void init(Context context) {
        HttpEngineFactory.init(context);
        super.init(context);
    }

    public static HttpUrlConnectionService getInstance() {
        return INSTANCE;
    }

    @Override
    public void enqueue(Request2 request) {
        super.enqueue(request);
    }

    @Override
    public void remove(Request2 request) {
        super.remove(request);
    }

    @Override
    public void enqueue(Request2 request, int timeSlice) {
        super.enqueue(request, timeSlice);
    }

    @Override
    public void schedule(HttpUrlConnectionTask task, long delayInMs) {
        super.schedule(task, delayInMs);
    }

    /**
     * Sends the IM request after delayInMs on a worker thread, as the signed-in user (headers u,
     * ck, ai), its parameters as a JSON body; its task hears the answer.
     */
    public void execute(final com.sankuai.xm.base.HttpRequest request, final long delayInMs) {
        com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                send(request, delayInMs);
            }
        });
    }

    /**
     * Only flags the request. send checks the flag once, before the POST, so a request cancelled
     * after that still reports to its task.
     */
    public void cancelTask(com.sankuai.xm.base.HttpRequest request) {
        request.cancel();
    }

    /**
     * Runs on a pool thread, so the sleep delays only that thread and not the caller of execute.
     */
    private static void send(com.sankuai.xm.base.HttpRequest request, long delayInMs) {
        HttpTask2 task = request.getTask();
        try {
            if (delayInMs > 0) {
                Thread.sleep(delayInMs);
            }
            if (task != null) {
                // onPreExecute runs even if the request was already cancelled. A cancelled request
                // then gets no success or failure callback.
                task.onPreExecute();
            }
            if (request.isCancelled()) {
                return;
            }
            com.sankuai.xm.login.LoginMyInfo me = com.sankuai.xm.login.LoginMyInfo.getInstance();
            // Fixed 5-second connect and read timeouts. The request's own headers are added after
            // these fixed ones.
            com.github.kevinsawicki.http.HttpRequest http = com.github.kevinsawicki.http.HttpRequest.post(request.getUrl())
                    .connectTimeout(5 * 1000).readTimeout(5 * 1000)
                    .header("Content-Type", "application/json")
                    .header("u", Long.toString(me.getUid()))
                    .header("ck", me.getCookie())
                    .header("ai", Short.toString(me.getAppId()));
            http.headers(request.getHeaders());
            String body = http.send(new org.json.JSONObject(request.getParams()).toString()).body();
            org.json.JSONObject result = new org.json.JSONObject(body);
            // A reply without rescode yields -1 and goes to onFailure with the reply's message, or
            // with an empty string when message is absent.
            int rescode = result.optInt("rescode", -1);
            // With no task, the request is still sent and the reply parsed, but the result is
            // dropped.
            if (task == null) {
                return;
            }
            if (rescode == 0) {
                task.onSuccess(result);
            } else {
                task.onFailure(rescode, result.optString("message"));
            }
        } catch (Exception e) {
            if (task != null) {
                task.onFailure(-1, String.valueOf(e));
            }
        }
    }

    /**
     * Cancels through the base service, unlike cancelTask, which flags a legacy request.
     */
    public void cancel(HttpUrlConnectionTask task) {
        super.cancelTask(task);
    }
}
