/*
 * Success subscriber of doSendSms. The BizApiResponse goes to onSmsSendSuccess, which hides
 * loading and gives the view the data cast to SendSmsResult; any other data type would throw
 * ClassCastException.
 */
package com.meituan.epassport.libcore.modules.waimaiverify;

import com.meituan.epassport.network.model.BizApiResponse;

import rx.functions.Action1;

final class SmsSendSuccessAction implements Action1 {

    private final WaiMaiVerifyPresenter presenter;

    private SmsSendSuccessAction(WaiMaiVerifyPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(WaiMaiVerifyPresenter presenter) {
        return new SmsSendSuccessAction(presenter);
    }

    @Override
    public void call(Object obj) {
        this.presenter.onSmsSendSuccess((BizApiResponse) obj);
    }
}
