package com.dianping.nvnetwork;

import com.dianping.nvnetwork.util.Log;

import rx.Subscriber;

/**
 * A Subscriber that ignores what it gets and logs an error instead of letting it crash the app.
 */
public class NvSafeSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Log.e("NvSafeSubscriber", String.valueOf(e), e);
    }

    @Override
    public void onNext(T t) {
    }
}
