/*
 * Wraps another fetcher and starts it only after a fixed delay in milliseconds, using an Rx timer.
 * Callbacks from the wrapped fetcher are forwarded with this wrapper named as the fetcher. State
 * reads and writes go straight to the wrapped fetcher. Cancel stops a pending timer, cancels the
 * inner fetch and suppresses the final onCompleted.
 */
package com.dianping.nvnetwork.failover.fetcher;

import com.dianping.nvnetwork.NvSafeSubscriber;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.meituan.android.paladin.b;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class DelayDataFetcher extends BaseDataFetcher {

    private final BaseDataFetcher dataFetcher;
    private final long time;
    /**
     * Set by cancel. It is checked only when forwarding onCompleted, so start and end points still
     * pass through after a cancel.
     */
    private final AtomicBoolean canceled;
    private Subscription subscription;

    static {
        b.a("3d3e96fcd4b112c57126fdc5891b1e0f");
    }

    public DelayDataFetcher(BaseDataFetcher dataFetcher, long time) {
        this.dataFetcher = dataFetcher;
        this.time = time;
        canceled = new AtomicBoolean(false);
    }

    @Override
    public void fetch(final Request request, final Callback callback) {
        // The timer emits once after the delay, and the wrapped fetch runs on that emission. The
        // subscription is stored so that cancel can drop the timer before it fires.
        subscription = Observable
                .timer(time, TimeUnit.MILLISECONDS)
                .doOnNext(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        dataFetcher.fetch(request, new Callback() {
                            @Override
                            public void onFetchStartPoint(DataFetcher fetcher, Request fetchRequest) {
                                if(callback != null) {
                                    callback.onFetchStartPoint(DelayDataFetcher.this, fetchRequest);
                                }
                            }

                            @Override
                            public void onFetchEndPoint(DataFetcher fetcher, Request fetchRequest, Response response, Throwable e) {
                                if(callback != null) {
                                    callback.onFetchEndPoint(DelayDataFetcher.this, fetchRequest, response, e);
                                }
                            }

                            @Override
                            public void onCompleted(DataFetcher fetcher, Response response, Throwable e) {
                                if(!canceled.get() && callback != null) {
                                    callback.onCompleted(DelayDataFetcher.this, response, e);
                                }
                            }
                        });
                    }
                }).subscribe(new NvSafeSubscriber());
    }

    @Override
    protected void setState(int state) {
        dataFetcher.setState(state);
    }

    @Override
    public int getState() {
        return dataFetcher.getState();
    }

    @Override
    public void cancel() {
        canceled.set(true);
        // The subscription is null when cancel comes before fetch.
        if(subscription != null && !subscription.isUnsubscribed()){
            subscription.unsubscribe();
        }
        // Cancelling the inner fetcher also moves its state to CANCEL, which blocks its later
        // COMPLETED or ERROR transitions.
        dataFetcher.cancel();
    }
}
