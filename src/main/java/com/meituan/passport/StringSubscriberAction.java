package com.meituan.passport;

final class StringSubscriberAction implements rx.functions.Action1 {

    private final rx.i subscriber;

    private StringSubscriberAction(rx.i subscriber) {
        this.subscriber = subscriber;
    }

    public static rx.functions.Action1 create(rx.i subscriber) {
        return new StringSubscriberAction(subscriber);
    }

    @Override
    public void call(Object value) {
        subscriber.onNext((String) value);
    }
}
