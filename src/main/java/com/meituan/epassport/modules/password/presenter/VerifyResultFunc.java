/*
 * Wraps SmsCodePresenter.recordVerifyResult as the Func2 registered as the Yoda response callback
 * when a send needs a check.
 */
package com.meituan.epassport.modules.password.presenter;

import rx.functions.Func2;

final class VerifyResultFunc implements Func2 {
    private final SmsCodePresenter presenter;
    private VerifyResultFunc(SmsCodePresenter presenter) {
        this.presenter = presenter;
    }

    public static Func2 of(SmsCodePresenter presenter) {
        return new VerifyResultFunc(presenter);
    }

    @Override
    public Object call(Object requestCode, Object responseCode) {
        // Both codes are cast to String and added to params, and then the send is repeated.
        return presenter.recordVerifyResult((String) requestCode, (String) responseCode);
    }
}
