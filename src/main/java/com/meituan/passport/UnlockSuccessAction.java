/*
 * Success handler for unlockWithCallback. It keeps the reason code, user center, callback and
 * activity, and calls UnlockManager.handleToken with them for each token. The token may be the
 * invalid_token_mark marker, which handleToken checks for when the code is 401. The activity is
 * held in a final field for as long as this action lives.
 */
package com.meituan.passport;

import android.app.Activity;

final class UnlockSuccessAction implements rx.functions.Action1 {

    private final UnlockManager manager;
    private final int code;
    private final UserCenter center;
    private final Activity activity;
    private final UnlockManager.UnlockCallback callback;

    private UnlockSuccessAction(UnlockManager manager, int code, UserCenter center, UnlockManager.UnlockCallback callback, Activity activity) {
        this.manager = manager;
        this.code = code;
        this.center = center;
        this.callback = callback;
        this.activity = activity;
    }

    public static rx.functions.Action1 create(UnlockManager manager, int code, UserCenter center, UnlockManager.UnlockCallback callback, Activity activity) {
        return new UnlockSuccessAction(manager, code, center, callback, activity);
    }

    @Override
    public void call(Object token) {
        manager.handleToken(code, center, callback, activity, (String) token);
    }
}
