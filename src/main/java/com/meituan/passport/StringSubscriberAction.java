/*
 * Rx action that casts each incoming value to String and passes it to the wrapped subscriber's
 * onNext. A non-String value throws ClassCastException.
 */
package com.meituan.passport;

final class StringSubscriberAction implements rx.functions.Action1 {

    private final rx.Subscriber subscriber;

    private StringSubscriberAction(rx.Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    public static rx.functions.Action1 create(rx.Subscriber subscriber) {
        return new StringSubscriberAction(subscriber);
    }

    @Override
    public void call(Object value) {
        subscriber.onNext((String) value);
    }
}
