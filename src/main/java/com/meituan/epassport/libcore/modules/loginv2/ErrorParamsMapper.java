/*
 * An RxJava Func1 that maps each Throwable to whatever the presenter's handleMobileLoginError
 * returns for it, along with the parameter map captured when the mapper was created.
 */
package com.meituan.epassport.libcore.modules.loginv2;

import java.util.Map;

import rx.functions.Func1;

final class ErrorParamsMapper implements Func1 {
    private final LoginPresenter owner;
    private final Map params;

    private ErrorParamsMapper(LoginPresenter owner, Map params) {
        this.owner = owner;
        this.params = params;
    }

    public static Func1 create(LoginPresenter owner, Map params) {
        return new ErrorParamsMapper(owner, params);
    }

    @Override
    public Object call(Object throwable) {
        return owner.handleMobileLoginError(params, (Throwable) throwable);
    }
}
