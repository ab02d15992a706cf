/*
 * Sits between callers and an MApiDispatcher, keeping each pending request's listener in a map so
 * that abandoned requests can be cancelled together. execRequest stores the caller's listener and
 * registers this object with the dispatcher, so the dispatcher's callbacks come back here. Start
 * and progress look the listener up, while finish and failure remove it before forwarding.
 * abortLeakedRequests aborts and drops each request it finds in the map, so a late result finds no
 * entry and is only logged.
 */
package com.dianping.dataservice.mapi;

import com.dianping.dataservice.RequestListener;
import com.dianping.dataservice.RequestListener2;
import com.dianping.util.Logger;
import com.meituan.android.paladin.PaladinResources;

import java.util.AbstractMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 防泄露的Dispatcher. <p />
 * 将请求与监听器关联起来, 可通过{@code abortLeakedRequests}终止所有未完成的请求. <p/>
 *
 */
public class LeakSafeDispatcher implements RequestListener<MApiRequestSpec, MApiResponse>, MApiService {

    static {
        PaladinResources.record("508fe1b484a1741bce98a6eb66630c88");
    }

    private MApiDispatcher dispatcher;
    /**
     * Maps each pending request to its caller's listener. An entry lives from execRequest until
     * finish, failure, abortRequest or abortLeakedRequests removes it.
     */
    private ConcurrentHashMap<MApiRequestSpec, RequestListener2<MApiRequestSpec, MApiResponse>> listeners;

    public LeakSafeDispatcher(MApiDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        this.listeners = new ConcurrentHashMap<>(4);
    }

    /**
     * <p> 终止所有未完成的请求 <p/>
     */
    public void abortLeakedRequests() {
        // The cast binds the call to AbstractMap.keySet(), typed Set rather than
        // ConcurrentHashMap's KeySetView. Removing entries inside this loop is allowed because the
        // map's iterators are weakly consistent.
        for (MApiRequestSpec req : ((AbstractMap<MApiRequestSpec, RequestListener2<MApiRequestSpec, MApiResponse>>) this.listeners).keySet()) {
            // The dispatcher was given this object as the listener, so the abort must name this
            // object, not the caller's listener.
            dispatcher.abortRequest(req, this, true);
            listeners.remove(req);
            Logger.info("mapi_seal", "Abort leak request " + req);
        }
    }

    @Override
    public void onRequestStart(MApiRequestSpec request) {
        handleStart(request);
    }

    @Override
    public void onRequestProgress(MApiRequestSpec request, int read, int total) {
        handleProgress(request, read, total);
    }

    @Override
    public void onRequestFinish(MApiRequestSpec request, MApiResponse response) {
        handleFinish(request, response);
    }

    @Override
    public void onRequestFailed(MApiRequestSpec request, MApiResponse error) {
        handleFailure(request, error);
    }

    @Override
    public void exec(MApiRequestSpec request, RequestListener2<MApiRequestSpec, MApiResponse> listener) {
        execRequest(request, listener);
    }

    public void execRequest(MApiRequestSpec request, RequestListener2<MApiRequestSpec, MApiResponse> listener) {
        // A null listener is replaced by a fresh anonymous one. Its calls resolve to its own empty
        // handleFinish and handleFailure, so the request's result is dropped.
        RequestListener2<MApiRequestSpec, MApiResponse> delegate = listener == null ? new RequestListener2<MApiRequestSpec, MApiResponse>() {
            @Override
            public void onRequestFinish(MApiRequestSpec request, MApiResponse response) {
                handleFinish(request, response);
            }

            @Override
            public void onRequestFailed(MApiRequestSpec request, MApiResponse error) {
                handleFailure(request, error);
            }

            public void handleFinish(MApiRequestSpec request, MApiResponse response) {

            }


            public void handleFailure(MApiRequestSpec request, MApiResponse error) {

            }
        } : listener;
        // A null request fails here, since ConcurrentHashMap rejects null keys. Running the same
        // request again replaces the earlier listener, which then gets no callback.
        listeners.put(request, delegate);
        dispatcher.execRequest(request, this);
    }

    @Override
    public MApiResponse execSync(MApiRequestSpec request) {
        return execSyncRequest(request);
    }

    public MApiResponse execSyncRequest(MApiRequestSpec request) {
        return dispatcher.execSyncRequest(request);
    }

    @Override
    public void abort(MApiRequestSpec request, RequestListener2<MApiRequestSpec, MApiResponse> listener, boolean interrupt) {
        abortRequest(request, listener, interrupt);
    }

    public void abortRequest(MApiRequestSpec request, RequestListener2<MApiRequestSpec, MApiResponse> listener, boolean interrupt) {
        // remove(request, listener) succeeds only if this exact listener is registered, which
        // means the dispatcher holds this object for the request. Otherwise the caller's listener
        // is passed through unchanged.
        if (listeners.remove(request, listener)) {
            dispatcher.abortRequest(request, this, interrupt);
        } else {
            dispatcher.abortRequest(request, listener, interrupt);
        }
    }

    public void handleStart(MApiRequestSpec request) {
        RequestListener2<MApiRequestSpec, MApiResponse> listener2 = listeners.get(request);
        // Only listeners that also implement RequestListener get start and progress. The lookup
        // uses get, so the entry stays for later callbacks.
        if (listener2 instanceof RequestListener) {
            ((RequestListener<MApiRequestSpec, MApiResponse>) listener2).onRequestStart(request);
        }
    }

    public void handleProgress(MApiRequestSpec request, int read, int total) {
        RequestListener2<MApiRequestSpec, MApiResponse> listener2 = listeners.get(request);
        if (listener2 instanceof RequestListener) {
            ((RequestListener<MApiRequestSpec, MApiResponse>) listener2).onRequestProgress(request, read, total);
        }
    }

    public void handleFinish(MApiRequestSpec request, MApiResponse response) {
        // Removing before the call means each registration is notified at most once. A missing
        // entry means the request was aborted or has already finished.
        RequestListener2<MApiRequestSpec, MApiResponse> listener2 = listeners.remove(request);
        if (listener2 != null) {
            listener2.onRequestFinish(request, response);
        } else {
            Logger.warn("mapi_seal", "Sealed leak on " + request);
        }
    }

    public void handleFailure(MApiRequestSpec request, MApiResponse error) {
        RequestListener2<MApiRequestSpec, MApiResponse> listener2 = listeners.remove(request);
        if (listener2 != null) {
            listener2.onRequestFailed(request, error);
        } else {
            Logger.warn("mapi_seal", "Sealed leak on " + request);
        }
    }

}
