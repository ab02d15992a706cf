/*
 * Runs a request through an Observable built by the subclass, marking the fetch as started before
 * subscribing. The first emitted response completes the fetch. An error ends it with the default
 * response and the error.
 */
package com.dianping.nvnetwork.failover.fetcher;

import com.dianping.nvnetwork.NvSafeSubscriber;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;

import rx.Observable;
import rx.Subscription;

public abstract class RxDataFetcher extends BaseDataFetcher {

    private Subscription subscription;

    @Override
    public void fetch(final Request request, final Callback callback) {
        setStarted(request, callback);
        subscription = buildObservable(request)
                .subscribe(new NvSafeSubscriber<Response>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        setError(request, getDefaultResponse(), e, callback);
                    }

                    @Override
                    public void onNext(Response response) {
                        // Each emission fires the callbacks, but only the first one moves the
                        // state out of STARTED.
                        setCompleted(request, response, callback);
                    }
                });
    }

    @Override
    public void cancel() {
        super.cancel();
        // The subscription is null if fetch was never called.
        if(subscription != null && !subscription.isUnsubscribed()){
            subscription.unsubscribe();
        }
    }

    protected abstract Observable<Response> buildObservable(Request request);
}
