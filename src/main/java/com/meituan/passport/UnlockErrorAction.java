/*
 * Error handler for an unlock attempt. It logs out the current user if one is logged in, then
 * reports onResult(true, e) with the error to the callback. A null callback only skips that
 * report.
 */
package com.meituan.passport;

final class UnlockErrorAction implements rx.functions.Action1 {

    private final UserCenter center;
    private final UnlockManager.UnlockCallback callback;

    private UnlockErrorAction(UserCenter center, UnlockManager.UnlockCallback callback) {
        this.center = center;
        this.callback = callback;
    }

    public static rx.functions.Action1 create(UserCenter center, UnlockManager.UnlockCallback callback) {
        return new UnlockErrorAction(center, callback);
    }

    @Override
    public void call(Object e) {
        if (center.isLogin()) {
            center.logout();
        }
        if (callback != null) {
            callback.onResult(true, (Throwable) e);
        }
    }
}
