/*
 * Success callback for account login that casts each emitted value to User and passes it to
 * notifyAccountLoginSuccess.
 */
package com.meituan.epassport.libcore.modules.login;

import com.meituan.epassport.modules.login.model.User;

import rx.functions.Action1;

final class UserLoginAction implements Action1 {
    private final LoginPresenterImpl loginPresenterImpl;

    private UserLoginAction(LoginPresenterImpl loginPresenterImpl) {
        this.loginPresenterImpl = loginPresenterImpl;
    }

    public static Action1 create(LoginPresenterImpl loginPresenterImpl) {
        return new UserLoginAction(loginPresenterImpl);
    }

    @Override
    public void call(Object user) {
        // UserRefreshAction is the same except that it calls notifyAccountLoginSuccessAlt.
        this.loginPresenterImpl.notifyAccountLoginSuccess((User) user);
    }
}
