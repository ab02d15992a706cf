/*
 * Error-resume function of the SMS send chain in doSendSms. It holds the request map, and on
 * failure it returns the Observable built by handleSmsError, which passes SmsRetryAction to
 * ErrorTransformer.
 */
package com.meituan.epassport.libcore.modules.waimaiverify;

import java.util.Map;

import rx.functions.Func1;

final class MobileLoginErrorFunc implements Func1 {

    private final WaiMaiVerifyPresenter presenter;
    private final Map params;

    private MobileLoginErrorFunc(WaiMaiVerifyPresenter presenter, Map map) {
        this.presenter = presenter;
        this.params = map;
    }

    public static Func1 create(WaiMaiVerifyPresenter presenter, Map map) {
        return new MobileLoginErrorFunc(presenter, map);
    }

    @Override
    public Object call(Object obj) {
        return this.presenter.handleSmsError(this.params, (Throwable) obj);
    }
}
