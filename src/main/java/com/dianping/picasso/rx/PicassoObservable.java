/*
 * Wraps an rx Observable so callers subscribe with a PicassoSubscriber instead of an rx
 * Subscriber. subscribe adapts one to the other and wraps the resulting rx Subscription.
 */
package com.dianping.picasso.rx;

import rx.Observable;
import rx.Subscriber;

/**
 * The Picasso face of an rx Observable: a computation (a model, a script) that its
 * {@link PicassoSubscriber}s observe.
 */
public class PicassoObservable<T> {

    private final Observable<T> observable;

    private PicassoObservable(Observable<T> observable) {
        this.observable = observable;
    }

    public static <T> PicassoObservable<T> createObservable(Observable<T> observable) {
        return new PicassoObservable<>(observable);
    }

    public PicassoSubscription subscribe(final PicassoSubscriber<? super T> subscriber) {
        // Each of the three calls is passed straight through, in the order rx delivers them.
        // Unsubscribing the returned PicassoSubscription stops further delivery to the subscriber.
        return new PicassoSubscription(observable.subscribe(new Subscriber<T>() {
            @Override
            public void onCompleted() {
                subscriber.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                subscriber.onError(e);
            }

            @Override
            public void onNext(T t) {
                subscriber.onNext(t);
            }
        }));
    }
}
