package com.meituan.passport;

final class SubscriberOnError implements rx.functions.Action1 {

    private final rx.i subscriber;

    private SubscriberOnError(rx.i subscriber) {
        this.subscriber = subscriber;
    }

    public static rx.functions.Action1 create(rx.i subscriber) {
        return new SubscriberOnError(subscriber);
    }

    @Override
    public void call(Object e) {
        subscriber.onError((Throwable) e);
    }
}
