/*
 * Error callback for an RxJava stream that casts the emitted value to Throwable and hands it to
 * the presenter's onAccountLoginFailure.
 */
package com.meituan.epassport.libcore.modules.login;

import rx.functions.Action1;

final class ErrorAction implements Action1 {
    private final LoginPresenterImpl loginPresenterImpl;

    private ErrorAction(LoginPresenterImpl loginPresenterImpl) {
        this.loginPresenterImpl = loginPresenterImpl;
    }

    /**
     * The constructor is private, so this factory is the only way to get an instance, returned as
     * a raw Action1.
     */
    public static Action1 create(LoginPresenterImpl loginPresenterImpl) {
        return new ErrorAction(loginPresenterImpl);
    }

    @Override
    public void call(Object throwable) {
        this.loginPresenterImpl.onAccountLoginFailure((Throwable) throwable);
    }
}
