/*
 * An RxJava Action1 that keeps a parameter map captured at creation and hands it, together with
 * each received Throwable, to the presenter's handleLoginError.
 */
package com.meituan.epassport.libcore.modules.loginv2;

import java.util.Map;

import rx.functions.Action1;

final class ErrorParamsAction implements Action1 {
    private final LoginPresenter owner;
    private final Map params;

    private ErrorParamsAction(LoginPresenter owner, Map params) {
        this.owner = owner;
        this.params = params;
    }

    public static Action1 create(LoginPresenter owner, Map params) {
        return new ErrorParamsAction(owner, params);
    }

    @Override
    public void call(Object throwable) {
        owner.handleLoginError(params, (Throwable) throwable);
    }
}
