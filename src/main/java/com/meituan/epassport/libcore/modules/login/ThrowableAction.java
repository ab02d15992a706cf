/*
 * Error callback for SMS sending that casts the emitted error to Throwable and reports it through
 * onSmsSendFailure.
 */
package com.meituan.epassport.libcore.modules.login;

import rx.functions.Action1;

final class ThrowableAction implements Action1 {
    private final LoginPresenterImpl loginPresenterImpl;

    private ThrowableAction(LoginPresenterImpl loginPresenterImpl) {
        this.loginPresenterImpl = loginPresenterImpl;
    }

    public static Action1 create(LoginPresenterImpl loginPresenterImpl) {
        return new ThrowableAction(loginPresenterImpl);
    }

    @Override
    public void call(Object throwable) {
        // The presenter alone decides how to handle the failure, and nothing is logged here.
        this.loginPresenterImpl.onSmsSendFailure((Throwable) throwable);
    }
}
