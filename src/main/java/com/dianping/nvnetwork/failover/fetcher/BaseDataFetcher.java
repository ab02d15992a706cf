/*
 * Tracks a fetcher's lifecycle in one atomic state and reports each step to a callback. Subclasses
 * call setStarted when a fetch begins, then setCompleted or setError, and each of these moves the
 * state and notifies the callback. Cancel can come at any time. The class also holds the id, a
 * default response and a hash that is passed to logging.
 */
package com.dianping.nvnetwork.failover.fetcher;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.failover.Utils;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseDataFetcher implements DataFetcher {

    private int id;
    private Response defaultResponse;
    private final AtomicInteger state = new AtomicInteger(FETCH_STATE_NONE);
    private int debugHash;

    protected void setStarted(Request request, Callback callback) {
        setState(FETCH_STATE_STARTED);
        if(callback != null) {
            callback.onFetchStartPoint(this, request);
        }
    }

    /**
     * Reports the end point before completion, passing the given response (often the default one)
     * along with the error. The callbacks fire even if the state move was refused, for example
     * after a cancel.
     */
    protected void setError(Request request, Response response, Throwable e, Callback callback) {
        setState(FETCH_STATE_ERROR);
        if(callback != null) {
            callback.onFetchEndPoint(this, request, response, e);
            callback.onCompleted(this, response, e);
        }
    }

    protected void setCompleted(Request request, Response response, Callback callback) {
        setState(FETCH_STATE_COMPLETED);
        if(callback != null) {
            callback.onFetchEndPoint(this, request, response, null);
            callback.onCompleted(this, response, null);
        }
    }

    protected void setCancel() {
        setState(FETCH_STATE_CANCEL);
    }

    /**
     * The state only moves forward: NONE to STARTED, then STARTED to COMPLETED or ERROR, each by
     * compare-and-set, so a request that does not match the current state is ignored. CANCEL is
     * set unconditionally, so after a cancel any later COMPLETED or ERROR leaves the state at
     * CANCEL. Unknown values do nothing.
     */
    protected void setState(int state) {
        switch (state) {
            case FETCH_STATE_STARTED:
                this.state.compareAndSet(FETCH_STATE_NONE, FETCH_STATE_STARTED);
                break;
            case FETCH_STATE_COMPLETED:
                this.state.compareAndSet(FETCH_STATE_STARTED, FETCH_STATE_COMPLETED);
                break;
            case FETCH_STATE_ERROR:
                this.state.compareAndSet(FETCH_STATE_STARTED, FETCH_STATE_ERROR);
                break;
            case FETCH_STATE_CANCEL:
                this.state.set(FETCH_STATE_CANCEL);
                break;
            default:
                break;
        }
    }

    @Override
    public int getState() {
        return state.get();
    }

    public void setDefaultResponse(Response defaultResponse) {
        this.defaultResponse = defaultResponse;
    }

    public Response getDefaultResponse() {
        return defaultResponse;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setDebugHash(int debugHash) {
        this.debugHash = debugHash;
    }

    protected void log(String template, String content) {
        Utils.log(template, content, debugHash);
    }

    @Override
    public void cancel() {
        setCancel();
    }

    /**
     * By default the next fetcher may start for any request and response.
     */
    @Override
    public boolean canStartNext(Request request, Response response) {
        return true;
    }
}
