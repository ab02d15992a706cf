/*
 * Wraps a BindPhonePresenter as an RxJava Action1 that casts each emitted value to Throwable and
 * passes it, with the presenter, to the static BindPhonePresenter.access$4800.
 */
package com.meituan.epassport.libcore.modules.bindphone;

import rx.functions.Action1;

final class PresenterErrorAction implements Action1 {

    private final BindPhonePresenter presenter;

    private PresenterErrorAction(BindPhonePresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(BindPhonePresenter presenter) {
        return new PresenterErrorAction(presenter);
    }

    @Override
    public void call(Object value) {
        BindPhonePresenter.access$4800(this.presenter, (Throwable) value);
    }
}
