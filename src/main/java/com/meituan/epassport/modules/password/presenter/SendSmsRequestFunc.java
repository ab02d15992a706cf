/*
 * Func2 given to ObservableUtil.appendParams in SmsCodePresenter; its call builds the send request
 * through prepareSendSms.
 */
package com.meituan.epassport.modules.password.presenter;

import rx.functions.Func2;

final class SendSmsRequestFunc implements Func2 {
    private final SmsCodePresenter presenter;
    private SendSmsRequestFunc(SmsCodePresenter presenter) {
        this.presenter = presenter;
    }

    public static Func2 of(SmsCodePresenter presenter) {
        return new SendSmsRequestFunc(presenter);
    }

    @Override
    public Object call(Object customTag, Object customData) {
        // Both arguments are cast to String and become the account's custom tag and custom data.
        return presenter.prepareSendSms((String) customTag, (String) customData);
    }
}
