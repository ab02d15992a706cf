/*
 * Success subscriber of doMobileLogin. Each BizApiResponse that passes the chain's filters goes to
 * onMobileLoginSuccess, which hides loading and gives the view the response data cast to User.
 */
package com.meituan.epassport.libcore.modules.waimaiverify;

import com.meituan.epassport.network.model.BizApiResponse;

import rx.functions.Action1;

final class MobileLoginSuccessAction implements Action1 {

    private final WaiMaiVerifyPresenter presenter;

    private MobileLoginSuccessAction(WaiMaiVerifyPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(WaiMaiVerifyPresenter presenter) {
        return new MobileLoginSuccessAction(presenter);
    }

    @Override
    public void call(Object obj) {
        this.presenter.onMobileLoginSuccess((BizApiResponse) obj);
    }
}
