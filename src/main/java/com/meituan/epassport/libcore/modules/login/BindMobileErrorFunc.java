/*
 * onErrorResumeNext step of the mobile-bind chain. It holds the request parameters so the
 * presenter can hand them, with the error, to ErrorTransformer.transformError and return the
 * Observable it builds.
 */
package com.meituan.epassport.libcore.modules.login;

import java.util.Map;

import rx.functions.Func1;

final class BindMobileErrorFunc implements Func1 {
    private final LoginPresenterImpl presenter;
    private final Map params;

    private BindMobileErrorFunc(LoginPresenterImpl presenter, Map params) {
        this.presenter = presenter;
        this.params = params;
    }

    public static Func1 create(LoginPresenterImpl presenter, Map params) {
        return new BindMobileErrorFunc(presenter, params);
    }

    @Override
    public Object call(Object throwable) {
        return presenter.onBindMobileError(params, (Throwable) throwable);
    }
}
