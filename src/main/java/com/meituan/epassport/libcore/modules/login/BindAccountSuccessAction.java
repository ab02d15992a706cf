/*
 * Success subscriber for the account-bind chain, reached only by responses that pass both filters.
 * It forwards the response to the presenter, which stores the user and reports login success.
 */
package com.meituan.epassport.libcore.modules.login;

import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;

import rx.functions.Action1;

final class BindAccountSuccessAction implements Action1 {
    private final LoginPresenterImpl presenter;

    private BindAccountSuccessAction(LoginPresenterImpl presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(LoginPresenterImpl presenter) {
        return new BindAccountSuccessAction(presenter);
    }

    @Override
    public void call(Object user) {
        presenter.onBindAccountSuccess((BizApiResponse<User>) user);
    }
}
