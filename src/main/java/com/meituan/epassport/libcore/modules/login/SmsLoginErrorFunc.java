/*
 * onErrorResumeNext step of the login-SMS request. It keeps the SMS parameters so the presenter
 * can pass them, with the error, to ErrorTransformer.transformError and resume with its
 * Observable.
 */
package com.meituan.epassport.libcore.modules.login;

import java.util.Map;

import rx.functions.Func1;

final class SmsLoginErrorFunc implements Func1 {
    private final LoginPresenterImpl presenter;
    private final Map params;

    private SmsLoginErrorFunc(LoginPresenterImpl presenter, Map params) {
        this.presenter = presenter;
        this.params = params;
    }

    public static Func1 create(LoginPresenterImpl presenter, Map params) {
        return new SmsLoginErrorFunc(presenter, params);
    }

    @Override
    public Object call(Object throwable) {
        return presenter.onSmsLoginError(params, (Throwable) throwable);
    }
}
