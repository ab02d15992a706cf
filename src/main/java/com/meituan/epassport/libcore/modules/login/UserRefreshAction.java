/*
 * Success callback for account login that casts each emitted value to User and passes it to
 * notifyAccountLoginSuccessAlt.
 */
package com.meituan.epassport.libcore.modules.login;

import com.meituan.epassport.modules.login.model.User;

import rx.functions.Action1;

final class UserRefreshAction implements Action1 {
    private final LoginPresenterImpl loginPresenterImpl;

    private UserRefreshAction(LoginPresenterImpl loginPresenterImpl) {
        this.loginPresenterImpl = loginPresenterImpl;
    }

    public static Action1 create(LoginPresenterImpl loginPresenterImpl) {
        return new UserRefreshAction(loginPresenterImpl);
    }

    @Override
    public void call(Object user) {
        // An emission that is not a User fails with ClassCastException before the presenter is
        // called.
        this.loginPresenterImpl.notifyAccountLoginSuccessAlt((User) user);
    }
}
