/*
 * Wraps SmsCodePresenter.handleSendResponse as the Action1 that receives each item of the send-SMS
 * stream.
 */
package com.meituan.epassport.modules.password.presenter;

import com.meituan.epassport.network.model.BizApiResponse;

import rx.functions.Action1;

final class SendSmsResponseAction implements Action1 {
    private final SmsCodePresenter presenter;
    private SendSmsResponseAction(SmsCodePresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 of(SmsCodePresenter presenter) {
        return new SendSmsResponseAction(presenter);
    }

    @Override
    public void call(Object o) {
        // When a Yoda check opens, the stream completes empty, so this is not called for that
        // attempt.
        presenter.handleSendResponse((BizApiResponse) o);
    }
}
