/*
 * Success callback for account binding that casts each emitted value to User and passes it to
 * notifyBindAccountSuccess.
 */
package com.meituan.epassport.libcore.modules.login;

import com.meituan.epassport.modules.login.model.User;

import rx.functions.Action1;

final class UserDataAction implements Action1 {
    private final LoginPresenterImpl loginPresenterImpl;

    private UserDataAction(LoginPresenterImpl loginPresenterImpl) {
        this.loginPresenterImpl = loginPresenterImpl;
    }

    public static Action1 create(LoginPresenterImpl loginPresenterImpl) {
        return new UserDataAction(loginPresenterImpl);
    }

    @Override
    public void call(Object user) {
        // UserInfoAction forwards the same User to notifyBindAccountSuccessAlt instead, so the
        // wiring decides which handler runs.
        this.loginPresenterImpl.notifyBindAccountSuccess((User) user);
    }
}
