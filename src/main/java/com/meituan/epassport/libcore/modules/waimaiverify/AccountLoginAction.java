/*
 * RxJava Action1 that feeds a parameter map into the presenter's doAccountLogin;
 * handleAccountError hands one to ErrorTransformer.transformError.
 */
package com.meituan.epassport.libcore.modules.waimaiverify;

import java.util.Map;

import rx.functions.Action1;

final class AccountLoginAction implements Action1 {

    private final WaiMaiVerifyPresenter presenter;

    private AccountLoginAction(WaiMaiVerifyPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(WaiMaiVerifyPresenter presenter) {
        return new AccountLoginAction(presenter);
    }

    @Override
    public void call(Object obj) {
        // The cast throws ClassCastException if anything but a Map arrives.
        this.presenter.doAccountLogin((Map) obj);
    }
}
