package com.meituan.epassport.modules.login.presenter;

import com.meituan.epassport.network.model.BizApiResponse;

import rx.i;

final class LoginResponseAction implements rx.c.a {

    private final BizApiResponse response;

    private LoginResponseAction(final BizApiResponse response) {
        this.response = response;
    }

    public static rx.c.a create(final BizApiResponse response) {
        return new LoginResponseAction(response);
    }

    @Override
    public void call(final Object o) {
        // The argument must be an i; anything else throws ClassCastException before the stored
        // response is emitted.
        RegisterResultAction.emitResponse(response, (i) o);
    }
}
