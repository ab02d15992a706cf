/*
 * First onErrorResumeNext step of the account-bind chain. It keeps the request parameters so the
 * presenter can pass them, with the error, to ErrorTransformer.transformError.
 */
package com.meituan.epassport.libcore.modules.login;

import java.util.Map;

import rx.functions.Func1;

final class BindAccountErrorFunc implements Func1 {
    private final LoginPresenterImpl presenter;
    private final Map params;

    private BindAccountErrorFunc(LoginPresenterImpl presenter, Map params) {
        this.presenter = presenter;
        this.params = params;
    }

    public static Func1 create(LoginPresenterImpl presenter, Map params) {
        return new BindAccountErrorFunc(presenter, params);
    }

    @Override
    public Object call(Object throwable) {
        return presenter.onBindAccountError(params, (Throwable) throwable);
    }
}
