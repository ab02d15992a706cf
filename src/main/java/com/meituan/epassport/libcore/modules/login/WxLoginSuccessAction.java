/*
 * Success subscriber for the Weixin token login. It casts the emitted item to a user response and
 * forwards it, and the presenter then saves the user session and reports login success.
 */
package com.meituan.epassport.libcore.modules.login;

import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;

import rx.functions.Action1;

final class WxLoginSuccessAction implements Action1 {
    private final LoginPresenterImpl presenter;

    private WxLoginSuccessAction(LoginPresenterImpl presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(LoginPresenterImpl presenter) {
        return new WxLoginSuccessAction(presenter);
    }

    @Override
    public void call(Object user) {
        presenter.onWxLoginSuccess((BizApiResponse<User>) user);
    }
}
