/*
 * Action1 that checkMobileResponse gives to handleSensitiveUser, in the mobile login chain. A User
 * passed to it goes to notifyUserVerified and from there to the view's onVerifySuccess.
 */
package com.meituan.epassport.libcore.modules.waimaiverify;

import com.meituan.epassport.modules.login.model.User;

import rx.functions.Action1;

final class AccountVerifySuccessAction implements Action1 {

    private final WaiMaiVerifyPresenter presenter;

    private AccountVerifySuccessAction(WaiMaiVerifyPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(WaiMaiVerifyPresenter presenter) {
        return new AccountVerifySuccessAction(presenter);
    }

    @Override
    public void call(Object obj) {
        this.presenter.notifyUserVerified((User) obj);
    }
}
