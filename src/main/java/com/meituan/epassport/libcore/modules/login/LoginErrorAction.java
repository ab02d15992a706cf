/*
 * Adapts LoginPresenterImpl to an Rx error callback, so a subscriber's failure path reaches the
 * presenter without an inline lambda.
 */
package com.meituan.epassport.libcore.modules.login;

import rx.functions.Action1;

/**
 * Passes each Rx error, cast to Throwable, to LoginPresenterImpl.onSmsSendFailure.
 */
final class LoginErrorAction implements Action1 {
    private final LoginPresenterImpl target;

    private LoginErrorAction(LoginPresenterImpl target) {
        this.target = target;
    }

    public static Action1 create(LoginPresenterImpl target) {
        return new LoginErrorAction(target);
    }

    @Override
    public void call(Object error) {
        // The cast holds whenever this is passed as an onError callback, because Rx delivers only
        // Throwables there.
        this.target.onSmsSendFailure((Throwable) error);
    }
}
