/*
 * Error-mapping function for the account login stream that captures the request parameters and
 * login info at creation. On failure it hands them, together with the Throwable, to
 * onAccountLoginError, so the presenter sees the context that produced the error.
 */
package com.meituan.epassport.libcore.modules.login;

import com.meituan.epassport.modules.login.model.AccountLoginInfo;

import java.util.Map;

import rx.functions.Func1;

final class LoginErrorFunc implements Func1 {
    private final LoginPresenterImpl loginPresenterImpl;
    private final Map<String, String> finalParams;
    private final AccountLoginInfo finalLoginInfo;

    private LoginErrorFunc(LoginPresenterImpl loginPresenterImpl, Map<String, String> finalParams, AccountLoginInfo finalLoginInfo) {
        this.loginPresenterImpl = loginPresenterImpl;
        this.finalParams = finalParams;
        this.finalLoginInfo = finalLoginInfo;
    }

    public static Func1 create(LoginPresenterImpl loginPresenterImpl, Map<String, String> finalParams, AccountLoginInfo finalLoginInfo) {
        return new LoginErrorFunc(loginPresenterImpl, finalParams, finalLoginInfo);
    }

    @Override
    public Object call(Object throwable) {
        // The value onAccountLoginError returns is returned as is to whichever operator invokes
        // this function.
        return this.loginPresenterImpl.onAccountLoginError(this.finalParams, this.finalLoginInfo, (Throwable) throwable);
    }
}
