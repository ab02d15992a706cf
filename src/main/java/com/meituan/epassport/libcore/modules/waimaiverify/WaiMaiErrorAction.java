/*
 * Delivers each error from an RxJava subscription to WaiMaiVerifyPresenter.onAccountLoginFailure,
 * casting the emitted object to Throwable. The Action1 holds only the presenter passed to create.
 */
package com.meituan.epassport.libcore.modules.waimaiverify;

import rx.functions.Action1;

final class WaiMaiErrorAction implements Action1 {

    private final WaiMaiVerifyPresenter presenter;

    private WaiMaiErrorAction(WaiMaiVerifyPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(WaiMaiVerifyPresenter presenter) {
        return new WaiMaiErrorAction(presenter);
    }

    @Override
    public void call(Object throwable) {
        presenter.onAccountLoginFailure((Throwable) throwable);
    }
}
