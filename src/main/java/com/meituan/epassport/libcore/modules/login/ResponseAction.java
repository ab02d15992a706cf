/*
 * Success callback for mobile login that casts each emitted value to BizApiResponse and passes it
 * to onMobileLoginSuccess.
 */
package com.meituan.epassport.libcore.modules.login;

import com.meituan.epassport.network.model.BizApiResponse;

import rx.functions.Action1;

final class ResponseAction implements Action1 {
    private final LoginPresenterImpl loginPresenterImpl;

    private ResponseAction(LoginPresenterImpl loginPresenterImpl) {
        this.loginPresenterImpl = loginPresenterImpl;
    }

    public static Action1 create(LoginPresenterImpl loginPresenterImpl) {
        return new ResponseAction(loginPresenterImpl);
    }

    @Override
    public void call(Object response) {
        // Unlike LoginInfoResponseAction, no login info is captured, so the response is the only
        // input.
        this.loginPresenterImpl.onMobileLoginSuccess((BizApiResponse) response);
    }
}
