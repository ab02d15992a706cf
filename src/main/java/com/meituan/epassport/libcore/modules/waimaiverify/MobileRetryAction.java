/*
 * Action1 that handleAccountRetryError gives to ErrorTransformer.handleLoginError. When it
 * receives extra parameters, it calls retryAccountLogin, which merges them into the captured map
 * and reruns doAccountLogin.
 */
package com.meituan.epassport.libcore.modules.waimaiverify;

import java.util.Map;

import rx.functions.Action1;

final class MobileRetryAction implements Action1 {

    private final WaiMaiVerifyPresenter presenter;
    private final Map params;

    private MobileRetryAction(WaiMaiVerifyPresenter presenter, Map map) {
        this.presenter = presenter;
        this.params = map;
    }

    public static Action1 create(WaiMaiVerifyPresenter presenter, Map map) {
        return new MobileRetryAction(presenter, map);
    }

    @Override
    public void call(Object obj) {
        this.presenter.retryAccountLogin(this.params, (Map) obj);
    }
}
