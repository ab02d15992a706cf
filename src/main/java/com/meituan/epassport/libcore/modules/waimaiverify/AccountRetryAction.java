/*
 * Action1 that handleMobileRetryError gives to ErrorTransformer.handleLoginError. When it receives
 * extra parameters, it has the presenter merge them into the captured request map and rerun the
 * mobile login.
 */
package com.meituan.epassport.libcore.modules.waimaiverify;

import java.util.Map;

import rx.functions.Action1;

final class AccountRetryAction implements Action1 {

    private final WaiMaiVerifyPresenter presenter;
    private final Map params;

    private AccountRetryAction(WaiMaiVerifyPresenter presenter, Map map) {
        this.presenter = presenter;
        this.params = map;
    }

    public static Action1 create(WaiMaiVerifyPresenter presenter, Map map) {
        return new AccountRetryAction(presenter, map);
    }

    @Override
    public void call(Object obj) {
        // retryMobileLogin changes the captured map in place, so the extras stay in it for any
        // later retry.
        this.presenter.retryMobileLogin(this.params, (Map) obj);
    }
}
