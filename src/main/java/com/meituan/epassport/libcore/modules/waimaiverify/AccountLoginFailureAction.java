/*
 * Error subscriber of the mobile login chain in doMobileLogin: it passes the Throwable to
 * onMobileLoginFailure, which hides loading and reports the failure to the view.
 */
package com.meituan.epassport.libcore.modules.waimaiverify;

import rx.functions.Action1;

final class AccountLoginFailureAction implements Action1 {

    private final WaiMaiVerifyPresenter presenter;

    private AccountLoginFailureAction(WaiMaiVerifyPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(WaiMaiVerifyPresenter presenter) {
        return new AccountLoginFailureAction(presenter);
    }

    @Override
    public void call(Object obj) {
        this.presenter.onMobileLoginFailure((Throwable) obj);
    }
}
