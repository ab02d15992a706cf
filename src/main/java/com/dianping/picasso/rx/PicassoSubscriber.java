package com.dianping.picasso.rx;

/**
 * Receives what a {@link PicassoObservable} emits: its values, then its end or its error.
 */
public interface PicassoSubscriber<T> {

    void onCompleted();

    void onError(Throwable e);

    void onNext(T t);
}
