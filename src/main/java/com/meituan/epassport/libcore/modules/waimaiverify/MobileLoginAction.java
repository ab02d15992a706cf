/*
 * Action1 that reruns doMobileLogin with the parameter map it receives. handleMobileError gives it
 * to ErrorTransformer.transformError together with the original map.
 */
package com.meituan.epassport.libcore.modules.waimaiverify;

import java.util.Map;

import rx.functions.Action1;

final class MobileLoginAction implements Action1 {

    private final WaiMaiVerifyPresenter presenter;

    private MobileLoginAction(WaiMaiVerifyPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(WaiMaiVerifyPresenter presenter) {
        return new MobileLoginAction(presenter);
    }

    @Override
    public void call(Object obj) {
        this.presenter.doMobileLogin((Map) obj);
    }
}
