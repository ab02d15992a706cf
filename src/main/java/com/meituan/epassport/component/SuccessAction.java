/*
 * Receives each item the change-password request emits, casts it to BizApiResponse and passes it
 * to handleSuccess; an item of any other type throws ClassCastException.
 */
package com.meituan.epassport.component;

import com.meituan.epassport.network.model.BizApiResponse;

final class SuccessAction implements rx.functions.Action1 {
    private final ChangePasswordPresenter presenter;

    private SuccessAction(ChangePasswordPresenter presenter){
        this.presenter=presenter;
    }

    public static rx.functions.Action1 of(ChangePasswordPresenter presenter){
        return new SuccessAction(presenter);
    }
    @Override
    public void call(Object o) {
        presenter.handleSuccess((BizApiResponse) o);
    }
}
