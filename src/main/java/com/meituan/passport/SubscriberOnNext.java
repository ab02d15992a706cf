/*
 * Rx action that passes each rx Notification, as an object and not unwrapped, to the wrapped
 * subscriber's onNext, so the outer stream carries materialized events.
 */
package com.meituan.passport;

import rx.Notification;

final class SubscriberOnNext implements rx.functions.Action1 {

    private final rx.Subscriber subscriber;

    private SubscriberOnNext(rx.Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    public static rx.functions.Action1 create(rx.Subscriber subscriber) {
        return new SubscriberOnNext(subscriber);
    }

    @Override
    public void call(Object notification) {
        subscriber.onNext((Notification) notification);
    }
}
