/*
 * Success callback for account binding that casts each emitted value to User and passes it to
 * notifyBindAccountSuccessAlt.
 */
package com.meituan.epassport.libcore.modules.login;

import com.meituan.epassport.modules.login.model.User;

import rx.functions.Action1;

final class UserInfoAction implements Action1 {
    private final LoginPresenterImpl loginPresenterImpl;

    private UserInfoAction(LoginPresenterImpl loginPresenterImpl) {
        this.loginPresenterImpl = loginPresenterImpl;
    }

    public static Action1 create(LoginPresenterImpl loginPresenterImpl) {
        return new UserInfoAction(loginPresenterImpl);
    }

    @Override
    public void call(Object user) {
        // UserDataAction has the same shape but calls notifyBindAccountSuccess, and only the
        // target method differs.
        this.loginPresenterImpl.notifyBindAccountSuccessAlt((User) user);
    }
}
