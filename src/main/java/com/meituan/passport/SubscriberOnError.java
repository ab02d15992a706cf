/*
 * Rx action that casts its argument to Throwable and passes it to the wrapped subscriber's
 * onError, relaying a failure to an outer subscriber.
 */
package com.meituan.passport;

final class SubscriberOnError implements rx.functions.Action1 {

    private final rx.Subscriber subscriber;

    private SubscriberOnError(rx.Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    public static rx.functions.Action1 create(rx.Subscriber subscriber) {
        return new SubscriberOnError(subscriber);
    }

    @Override
    public void call(Object e) {
        subscriber.onError((Throwable) e);
    }
}
