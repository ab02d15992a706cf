/*
 * Rx action that calls onCompleted on its wrapped subscriber. UnlockManager.subscribeUnlock uses
 * it to end the outer stream when the dialog's notifications end.
 */
package com.meituan.passport;

final class SubscriberOnCompletedAction implements rx.functions.Action0 {

    private final rx.Subscriber subscriber;

    private SubscriberOnCompletedAction(rx.Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    public static rx.functions.Action0 create(rx.Subscriber subscriber) {
        return new SubscriberOnCompletedAction(subscriber);
    }

    @Override
    public void call() {
        subscriber.onCompleted();
    }
}
