/*
 * Error subscriber of doSendSms: it passes the Throwable to onSmsSendFailure, which hides loading
 * and reports the failure to the view.
 */
package com.meituan.epassport.libcore.modules.waimaiverify;

import rx.functions.Action1;

final class SmsSendFailureAction implements Action1 {

    private final WaiMaiVerifyPresenter presenter;

    private SmsSendFailureAction(WaiMaiVerifyPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(WaiMaiVerifyPresenter presenter) {
        return new SmsSendFailureAction(presenter);
    }

    @Override
    public void call(Object obj) {
        this.presenter.onSmsSendFailure((Throwable) obj);
    }
}
