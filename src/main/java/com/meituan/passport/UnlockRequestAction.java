/*
 * OnSubscribe behind UnlockManager.requestUnlock. Each subscription calls dispatchRequest with the
 * stored request, which attaches the subscriber to the shared unlock stream and then pushes the
 * request, so a second subscription pushes the same request again.
 */
package com.meituan.passport;

final class UnlockRequestAction implements rx.Observable.OnSubscribe {

    private final UnlockManager manager;
    private final UnlockManager.UnlockRequest request;

    private UnlockRequestAction(UnlockManager manager, UnlockManager.UnlockRequest request) {
        this.manager = manager;
        this.request = request;
    }

    public static rx.Observable.OnSubscribe create(UnlockManager manager, UnlockManager.UnlockRequest request) {
        return new UnlockRequestAction(manager, request);
    }

    @Override
    public void call(Object subscriber) {
        manager.dispatchRequest(request, (rx.Subscriber) subscriber);
    }
}
