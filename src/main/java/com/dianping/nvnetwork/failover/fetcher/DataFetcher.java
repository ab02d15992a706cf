/*
 * Contract for a fetcher that runs a request and reports its start, end and completion through
 * Callback. The state values are the ordered integers below, and canStartNext lets a caller decide
 * whether to launch another fetcher.
 */
package com.dianping.nvnetwork.failover.fetcher;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;

public interface DataFetcher {

    int FETCH_STATE_NONE = -1;
    int FETCH_STATE_STARTED = 0;
    int FETCH_STATE_COMPLETED = 5;
    int FETCH_STATE_ERROR = 10;
    int FETCH_STATE_CANCEL = 15;

    void fetch(Request request, Callback callback);
    boolean canStartNext(Request request, Response response);
    int getId();
    void cancel();
    int getState();

    interface Callback {
        void onFetchStartPoint(DataFetcher fetcher, Request request);
        void onFetchEndPoint(DataFetcher fetcher, Request request, Response response, Throwable e);
        void onCompleted(DataFetcher fetcher, Response response, Throwable e);
    }

}
