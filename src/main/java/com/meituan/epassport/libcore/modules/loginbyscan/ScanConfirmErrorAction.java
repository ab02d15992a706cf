/*
 * Routes an Rx error to ScanConfirmLoginPresenter.onConfirmError. The presenter uses it as the
 * onError half of its confirm request subscription, so the cast always receives a Throwable.
 */
package com.meituan.epassport.libcore.modules.loginbyscan;

import rx.functions.Action1;

final class ScanConfirmErrorAction implements Action1 {
    private final ScanConfirmLoginPresenter presenter;

    private ScanConfirmErrorAction(ScanConfirmLoginPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(ScanConfirmLoginPresenter presenter) {
        return new ScanConfirmErrorAction(presenter);
    }

    @Override
    public void call(Object error) {
        this.presenter.onConfirmError((Throwable) error);
    }
}
