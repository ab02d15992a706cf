/*
 * An RxJava Action1 that hands each received Throwable to the presenter's handleLoginFailure; any
 * other value type fails the cast.
 */
package com.meituan.epassport.libcore.modules.loginv2;

import rx.functions.Action1;

final class LoginErrorAction implements Action1 {
    private final LoginPresenter owner;

    private LoginErrorAction(LoginPresenter owner) {
        this.owner = owner;
    }

    public static Action1 create(LoginPresenter owner) {
        return new LoginErrorAction(owner);
    }

    @Override
    public void call(Object throwable) {
        owner.handleLoginFailure((Throwable) throwable);
    }
}
