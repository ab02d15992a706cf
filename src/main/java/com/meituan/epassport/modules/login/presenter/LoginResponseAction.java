package com.meituan.epassport.modules.login.presenter;

import com.meituan.epassport.network.model.BizApiResponse;

import rx.Subscriber;

final class LoginResponseAction implements rx.Observable.OnSubscribe {

    private final BizApiResponse response;

    private LoginResponseAction(final BizApiResponse response) {
        this.response = response;
    }

    public static rx.Observable.OnSubscribe create(final BizApiResponse response) {
        return new LoginResponseAction(response);
    }

    @Override
    public void call(final Object o) {
        // The argument must be a Subscriber; anything else throws ClassCastException before the stored
        // response is emitted.
        RegisterResultAction.saveUserAndNotify(response, (Subscriber) o);
    }
}
