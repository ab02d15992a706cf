package com.meituan.passport;

final class SubscriberCompleter implements rx.functions.Action0 {

    private final rx.i subscriber;

    private SubscriberCompleter(rx.i subscriber) {
        this.subscriber = subscriber;
    }

    public static rx.functions.Action0 create(rx.i subscriber) {
        return new SubscriberCompleter(subscriber);
    }

    @Override
    public void call() {
        subscriber.onCompleted();
    }
}
