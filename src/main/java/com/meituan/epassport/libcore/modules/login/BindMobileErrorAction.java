/*
 * Error subscriber for the mobile-bind chain. It passes any error left after the resume step to
 * the presenter, which hides loading and reports the login failure.
 */
package com.meituan.epassport.libcore.modules.login;

import rx.functions.Action1;

final class BindMobileErrorAction implements Action1 {
    private final LoginPresenterImpl presenter;

    private BindMobileErrorAction(LoginPresenterImpl presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(LoginPresenterImpl presenter) {
        return new BindMobileErrorAction(presenter);
    }

    @Override
    public void call(Object throwable) {
        presenter.onBindMobileFailure((Throwable) throwable);
    }
}
