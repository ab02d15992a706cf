/*
 * Action1 that resends the SMS request by calling doSendSms with the map it receives;
 * handleSmsError gives it to ErrorTransformer.transformError.
 */
package com.meituan.epassport.libcore.modules.waimaiverify;

import java.util.Map;

import rx.functions.Action1;

final class SmsRetryAction implements Action1 {

    private final WaiMaiVerifyPresenter presenter;

    private SmsRetryAction(WaiMaiVerifyPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(WaiMaiVerifyPresenter presenter) {
        return new SmsRetryAction(presenter);
    }

    @Override
    public void call(Object obj) {
        this.presenter.doSendSms((Map) obj);
    }
}
