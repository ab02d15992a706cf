/*
 * Mapping step for bind-account responses in which each BizApiResponse is passed to
 * checkBindAccountResponse, and that method's return value is this function's output.
 */
package com.meituan.epassport.libcore.modules.login;

import com.meituan.epassport.network.model.BizApiResponse;

import rx.functions.Func1;

final class ResponseResultFunc implements Func1 {
    private final LoginPresenterImpl loginPresenterImpl;

    private ResponseResultFunc(LoginPresenterImpl loginPresenterImpl) {
        this.loginPresenterImpl = loginPresenterImpl;
    }

    public static Func1 create(LoginPresenterImpl loginPresenterImpl) {
        return new ResponseResultFunc(loginPresenterImpl);
    }

    @Override
    public Object call(Object response) {
        // There is no null check here, so a null response reaches the presenter unchanged.
        return this.loginPresenterImpl.checkBindAccountResponse((BizApiResponse) response);
    }
}
