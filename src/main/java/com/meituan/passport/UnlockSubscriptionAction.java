/*
 * OnSubscribe behind UnlockManager.deferUnlock. When flatMap subscribes, it calls subscribeUnlock,
 * which shows the dialog for the stored request and relays its materialized notifications to the
 * subscriber. The dialog is not shown before that point.
 */
package com.meituan.passport;

final class UnlockSubscriptionAction implements rx.Observable.OnSubscribe {

    private final UnlockManager manager;
    private final UnlockManager.UnlockRequest request;

    private UnlockSubscriptionAction(UnlockManager manager, UnlockManager.UnlockRequest request) {
        this.manager = manager;
        this.request = request;
    }

    public static rx.Observable.OnSubscribe create(UnlockManager manager, UnlockManager.UnlockRequest request) {
        return new UnlockSubscriptionAction(manager, request);
    }

    @Override
    public void call(Object subscriber) {
        manager.subscribeUnlock(request, (rx.Subscriber) subscriber);
    }
}
