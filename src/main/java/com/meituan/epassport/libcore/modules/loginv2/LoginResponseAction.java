/*
 * An RxJava Action1 that casts each emitted value to EPassportApiResponse and passes it to the
 * presenter's handleMobileLoginSuccess; the source must emit only that type.
 */
package com.meituan.epassport.libcore.modules.loginv2;

import com.meituan.epassport.libcore.networkv2.model.EPassportApiResponse;

import rx.functions.Action1;

final class LoginResponseAction implements Action1 {
    private final LoginPresenter owner;

    private LoginResponseAction(LoginPresenter owner) {
        this.owner = owner;
    }

    public static Action1 create(LoginPresenter owner) {
        return new LoginResponseAction(owner);
    }

    @Override
    public void call(Object userInfo) {
        owner.handleMobileLoginSuccess((EPassportApiResponse) userInfo);
    }
}
