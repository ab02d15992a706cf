/*
 * onErrorResumeNext step of the Weixin token login. It holds the token parameters so the presenter
 * can pass them, with the error, to ErrorTransformer.transformError and continue with its result.
 */
package com.meituan.epassport.libcore.modules.login;

import java.util.Map;

import rx.functions.Func1;

final class WxLoginErrorFunc implements Func1 {
    private final LoginPresenterImpl presenter;
    private final Map params;

    private WxLoginErrorFunc(LoginPresenterImpl presenter, Map params) {
        this.presenter = presenter;
        this.params = params;
    }

    public static Func1 create(LoginPresenterImpl presenter, Map params) {
        return new WxLoginErrorFunc(presenter, params);
    }

    @Override
    public Object call(Object throwable) {
        return presenter.onWxLoginError(params, (Throwable) throwable);
    }
}
