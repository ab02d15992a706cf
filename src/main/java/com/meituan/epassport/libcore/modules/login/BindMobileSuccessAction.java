/*
 * Success subscriber for the mobile-bind chain. It casts each emitted item to a user response and
 * hands it to the presenter, which saves the user session and reports login success.
 */
package com.meituan.epassport.libcore.modules.login;

import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;

import rx.functions.Action1;

final class BindMobileSuccessAction implements Action1 {
    private final LoginPresenterImpl presenter;

    private BindMobileSuccessAction(LoginPresenterImpl presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(LoginPresenterImpl presenter) {
        return new BindMobileSuccessAction(presenter);
    }

    @Override
    public void call(Object user) {
        presenter.onBindMobileSuccess((BizApiResponse<User>) user);
    }
}
