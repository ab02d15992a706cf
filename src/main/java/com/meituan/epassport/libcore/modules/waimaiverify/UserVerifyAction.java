/*
 * Action1 that validateAccountResponse gives to handleWeakPassword. It forwards any User it
 * receives to notifyAccountVerified, which calls the view's onVerifySuccess.
 */
package com.meituan.epassport.libcore.modules.waimaiverify;

import com.meituan.epassport.modules.login.model.User;

import rx.functions.Action1;

final class UserVerifyAction implements Action1 {

    private final WaiMaiVerifyPresenter presenter;

    private UserVerifyAction(WaiMaiVerifyPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(WaiMaiVerifyPresenter presenter) {
        return new UserVerifyAction(presenter);
    }

    @Override
    public void call(Object obj) {
        this.presenter.notifyAccountVerified((User) obj);
    }
}
