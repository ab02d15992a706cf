package com.meituan.passport;

final class SubscriberOnCompletedAction implements rx.functions.Action0 {

    private final rx.i subscriber;

    private SubscriberOnCompletedAction(rx.i subscriber) {
        this.subscriber = subscriber;
    }

    public static rx.functions.Action0 create(rx.i subscriber) {
        return new SubscriberOnCompletedAction(subscriber);
    }

    @Override
    public void call() {
        subscriber.onCompleted();
    }
}
