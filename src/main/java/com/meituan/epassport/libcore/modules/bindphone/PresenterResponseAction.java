/*
 * Wraps a BindPhonePresenter as an RxJava Action1 that casts each emitted value to BizApiResponse
 * and passes it, with the presenter, to the static BindPhonePresenter.access$5300; any other type
 * fails at the cast.
 */
package com.meituan.epassport.libcore.modules.bindphone;

import com.meituan.epassport.network.model.BizApiResponse;

import rx.functions.Action1;

final class PresenterResponseAction implements Action1 {

    private final BindPhonePresenter presenter;

    private PresenterResponseAction(BindPhonePresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(BindPhonePresenter presenter) {
        return new PresenterResponseAction(presenter);
    }

    @Override
    public void call(Object value) {
        BindPhonePresenter.access$5300(this.presenter, (BizApiResponse) value);
    }
}
