/*
 * Error subscriber for the Weixin token login. The presenter captures a bind ticket from errors
 * with server code 1201, then reports the failure and hides the Weixin icon.
 */
package com.meituan.epassport.libcore.modules.login;

import rx.functions.Action1;

final class WxLoginErrorAction implements Action1 {
    private final LoginPresenterImpl presenter;

    private WxLoginErrorAction(LoginPresenterImpl presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(LoginPresenterImpl presenter) {
        return new WxLoginErrorAction(presenter);
    }

    @Override
    public void call(Object throwable) {
        presenter.handleWxLoginError((Throwable) throwable);
    }
}
