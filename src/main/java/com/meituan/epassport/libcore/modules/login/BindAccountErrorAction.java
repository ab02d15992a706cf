/*
 * Error subscriber for the account-bind chain. It receives whatever error survives both resume
 * steps and hands it to the presenter, which hides loading and reports the failure.
 */
package com.meituan.epassport.libcore.modules.login;

import rx.functions.Action1;

final class BindAccountErrorAction implements Action1 {
    private final LoginPresenterImpl presenter;

    private BindAccountErrorAction(LoginPresenterImpl presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(LoginPresenterImpl presenter) {
        return new BindAccountErrorAction(presenter);
    }

    @Override
    public void call(Object throwable) {
        presenter.onBindAccountFailure((Throwable) throwable);
    }
}
