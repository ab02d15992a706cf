/*
 * An RxJava Func1 that casts each response to EPassportApiResponse and returns the result of the
 * presenter's checkAccountLogin, so the presenter decides what flows downstream.
 */
package com.meituan.epassport.libcore.modules.loginv2;

import com.meituan.epassport.libcore.networkv2.model.EPassportApiResponse;

import rx.functions.Func1;

final class LoginResponseFunction implements Func1 {
    private final LoginPresenter owner;

    private LoginResponseFunction(LoginPresenter owner) {
        this.owner = owner;
    }

    public static Func1 create(LoginPresenter owner) {
        return new LoginResponseFunction(owner);
    }

    @Override
    public Object call(Object response) {
        return owner.checkAccountLogin((EPassportApiResponse) response);
    }
}
