/*
 * Wraps LoginPresenterImpl as an Rx success callback: the static factory returns a raw Action1
 * that routes each emitted item to the presenter.
 */
package com.meituan.epassport.libcore.modules.login;

import com.meituan.epassport.network.model.BizApiResponse;

import rx.functions.Action1;

/**
 * Forwards each emitted item to LoginPresenterImpl.onSmsSendSuccess.
 */
final class LoginResponseAction implements Action1 {
    private final LoginPresenterImpl target;

    private LoginResponseAction(LoginPresenterImpl target) {
        this.target = target;
    }

    public static Action1 create(LoginPresenterImpl target) {
        return new LoginResponseAction(target);
    }

    @Override
    public void call(Object response) {
        // Any item that is not a BizApiResponse fails here with ClassCastException, so the source
        // must emit that type.
        this.target.onSmsSendSuccess((BizApiResponse) response);
    }
}
