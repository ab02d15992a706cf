package com.meituan.epassport.libcore.modules.login;

import com.meituan.epassport.modules.login.model.AccountLoginInfo;

import java.util.Map;

import rx.functions.Func1;

/**
 * Captures the parameters and login info when created. On error it hands them, with the Throwable,
 * to onAccountLoginRetryError and returns that method's result unchanged.
 */
final class LoginErrorFallback implements Func1 {
    private final LoginPresenterImpl target;
    private final Map parameters;
    private final AccountLoginInfo loginInfo;

    private LoginErrorFallback(LoginPresenterImpl target, Map parameters, AccountLoginInfo loginInfo) {
        this.target = target;
        this.parameters = parameters;
        this.loginInfo = loginInfo;
    }

    public static Func1 create(LoginPresenterImpl target, Map parameters, AccountLoginInfo loginInfo) {
        return new LoginErrorFallback(target, parameters, loginInfo);
    }

    @Override
    public Object call(Object error) {
        return this.target.onAccountLoginRetryError(this.parameters, this.loginInfo, (Throwable) error);
    }
}
