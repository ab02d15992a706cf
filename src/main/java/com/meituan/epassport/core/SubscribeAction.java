/*
 * Adapts an ObservablePresenter to an RxJava Action0, so that doOnSubscribe can pass the
 * subscription event on to the presenter's onSubscribe.
 */
package com.meituan.epassport.core;

import rx.functions.Action0;

final class SubscribeAction implements Action0 {

    private final ObservablePresenter presenter;

    private SubscribeAction(ObservablePresenter presenter) {
        this.presenter = presenter;
    }

    public static Action0 create(ObservablePresenter presenter) {
        return new SubscribeAction(presenter);
    }

    @Override
    public void call() {
        presenter.notifySubscribe();
    }
}
