/*
 * Wraps AccountPresenter.onAccountResponse as an RxJava Action1 that takes a BizApiResponse.
 */
package com.meituan.epassport.modules.password.presenter;

import com.meituan.epassport.network.model.BizApiResponse;

import rx.functions.Action1;

final class PasswordVerifyResponseAction implements Action1 {
    private final AccountPresenter presenter;

    private PasswordVerifyResponseAction(AccountPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 of(AccountPresenter presenter) {
        return new PasswordVerifyResponseAction(presenter);
    }

    @Override
    public void call(Object o) {
        // The Object is cast to the raw BizApiResponse; a value of another type throws
        // ClassCastException here.
        presenter.onAccountResponse((BizApiResponse) o);
    }
}
