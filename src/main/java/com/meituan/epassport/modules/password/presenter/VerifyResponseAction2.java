/*
 * Wraps SmsCodePresenter.handleVerifyResponse as the Action1 that receives each item of the
 * verify-code stream.
 */
package com.meituan.epassport.modules.password.presenter;

import com.meituan.epassport.network.model.BizApiResponse;

import rx.functions.Action1;

final class VerifyResponseAction2 implements Action1 {
    private final SmsCodePresenter presenter;

    private VerifyResponseAction2(SmsCodePresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 of(SmsCodePresenter presenter) {
        return new VerifyResponseAction2(presenter);
    }

    @Override
    public void call(Object o) {
        // The item is cast to the raw BizApiResponse; the presenter then treats only a data.result
        // of 1 as success.
        presenter.handleVerifyResponse((BizApiResponse) o);
    }
}
