/*
 * Action1 that validateMobileResponse gives to handleWeakPassword. It forwards any User it
 * receives to notifyMobileVerified, which reports success through the view's onVerifySuccess.
 */
package com.meituan.epassport.libcore.modules.waimaiverify;

import com.meituan.epassport.modules.login.model.User;

import rx.functions.Action1;

final class MobileVerifySuccessAction implements Action1 {

    private final WaiMaiVerifyPresenter presenter;

    private MobileVerifySuccessAction(WaiMaiVerifyPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(WaiMaiVerifyPresenter presenter) {
        return new MobileVerifySuccessAction(presenter);
    }

    @Override
    public void call(Object obj) {
        this.presenter.notifyMobileVerified((User) obj);
    }
}
