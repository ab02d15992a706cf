/*
 * An RxJava Func1 that casts each response to EPassportApiResponse and returns the result of the
 * presenter's checkAccountLoginNeedBind, so the presenter decides what flows downstream.
 */
package com.meituan.epassport.libcore.modules.loginv2;

import com.meituan.epassport.libcore.networkv2.model.EPassportApiResponse;

import rx.functions.Func1;

final class LoginResponseMapper implements Func1 {
    private final LoginPresenter owner;

    private LoginResponseMapper(LoginPresenter owner) {
        this.owner = owner;
    }

    public static Func1 create(LoginPresenter owner) {
        return new LoginResponseMapper(owner);
    }

    @Override
    public Object call(Object response) {
        return owner.checkAccountLoginNeedBind((EPassportApiResponse) response);
    }
}
