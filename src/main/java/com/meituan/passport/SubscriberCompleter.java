/*
 * Rx action that calls onCompleted on the subscriber it was created with.
 * UnlockManager.dispatchRequest uses it as the completion hook.
 */
package com.meituan.passport;

final class SubscriberCompleter implements rx.functions.Action0 {

    private final rx.Subscriber subscriber;

    private SubscriberCompleter(rx.Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    public static rx.functions.Action0 create(rx.Subscriber subscriber) {
        return new SubscriberCompleter(subscriber);
    }

    @Override
    public void call() {
        subscriber.onCompleted();
    }
}
