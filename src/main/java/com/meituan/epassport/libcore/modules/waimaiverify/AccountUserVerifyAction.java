/*
 * Action1 that checkAccountResponse gives to ApiResponseTransformers.handleSensitiveUser. Any User
 * it receives goes to notifyAccountVerifiedRetry, which reports verification success to the view.
 */
package com.meituan.epassport.libcore.modules.waimaiverify;

import com.meituan.epassport.modules.login.model.User;

import rx.functions.Action1;

final class AccountUserVerifyAction implements Action1 {

    private final WaiMaiVerifyPresenter presenter;

    private AccountUserVerifyAction(WaiMaiVerifyPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(WaiMaiVerifyPresenter presenter) {
        return new AccountUserVerifyAction(presenter);
    }

    @Override
    public void call(Object obj) {
        this.presenter.notifyAccountVerifiedRetry((User) obj);
    }
}
