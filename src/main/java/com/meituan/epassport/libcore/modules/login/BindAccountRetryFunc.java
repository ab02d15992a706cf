/*
 * Second onErrorResumeNext step of the account-bind chain, for errors the first step lets through.
 * It carries the request parameters into ErrorTransformer.handleLoginError through the presenter.
 */
package com.meituan.epassport.libcore.modules.login;

import java.util.Map;

import rx.functions.Func1;

final class BindAccountRetryFunc implements Func1 {
    private final LoginPresenterImpl presenter;
    private final Map params;

    private BindAccountRetryFunc(LoginPresenterImpl presenter, Map params) {
        this.presenter = presenter;
        this.params = params;
    }

    public static Func1 create(LoginPresenterImpl presenter, Map params) {
        return new BindAccountRetryFunc(presenter, params);
    }

    @Override
    public Object call(Object throwable) {
        return presenter.onBindAccountRetryError(params, (Throwable) throwable);
    }
}
