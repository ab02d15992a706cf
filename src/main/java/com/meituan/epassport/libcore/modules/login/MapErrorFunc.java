/*
 * Error-mapping function for the mobile login stream that passes the failure, along with the
 * request parameters captured at creation, to onMobileLoginError and returns that method's result.
 */
package com.meituan.epassport.libcore.modules.login;

import java.util.Map;

import rx.functions.Func1;

final class MapErrorFunc implements Func1 {
    private final LoginPresenterImpl loginPresenterImpl;
    private final Map<String, String> finalParams;

    private MapErrorFunc(LoginPresenterImpl loginPresenterImpl, Map<String, String> finalParams) {
        this.loginPresenterImpl = loginPresenterImpl;
        this.finalParams = finalParams;
    }

    public static Func1 create(LoginPresenterImpl loginPresenterImpl, Map<String, String> finalParams) {
        return new MapErrorFunc(loginPresenterImpl, finalParams);
    }

    @Override
    public Object call(Object throwable) {
        // A non-Throwable argument throws ClassCastException before the presenter is reached.
        return this.loginPresenterImpl.onMobileLoginError(this.finalParams, (Throwable) throwable);
    }
}
