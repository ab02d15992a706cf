/*
 * Wraps PasswordSmsPresenter.handleResponse as the Action1 that receives each item of the SMS
 * request stream.
 */
package com.meituan.epassport.modules.password.presenter;

import com.meituan.epassport.network.model.BizApiResponse;

import rx.functions.Action1;

final class PasswordSmsResponseAction implements Action1 {
    private final PasswordSmsPresenter presenter;
    private PasswordSmsResponseAction(PasswordSmsPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 of(PasswordSmsPresenter presenter) {
        return new PasswordSmsResponseAction(presenter);
    }

    @Override
    public void call(Object o) {
        // Each item is passed on as a BizApiResponse; handleResponse then checks data.result.
        presenter.handleResponse((BizApiResponse) o);
    }
}
