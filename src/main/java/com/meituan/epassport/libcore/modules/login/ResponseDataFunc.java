/*
 * Mapping step for the account login stream in which each BizApiResponse goes through
 * checkAccountLoginResponse, whose return value becomes this function's output.
 */
package com.meituan.epassport.libcore.modules.login;

import com.meituan.epassport.network.model.BizApiResponse;

import rx.functions.Func1;

final class ResponseDataFunc implements Func1 {
    private final LoginPresenterImpl loginPresenterImpl;

    private ResponseDataFunc(LoginPresenterImpl loginPresenterImpl) {
        this.loginPresenterImpl = loginPresenterImpl;
    }

    public static Func1 create(LoginPresenterImpl loginPresenterImpl) {
        return new ResponseDataFunc(loginPresenterImpl);
    }

    @Override
    public Object call(Object response) {
        // Any exception thrown by the check propagates out of call to the operator that invoked
        // it.
        return this.loginPresenterImpl.checkAccountLoginResponse((BizApiResponse) response);
    }
}
