package com.meituan.passport.service;

import com.meituan.passport.pojo.User;

import rx.Observable;
import rx.functions.Func1;

/**
 * The choice made in the phone-already-bound dialog (the confirm type) turned into the bind
 * sign-in sent again with it.
 */
final class SkipClickListeners implements Func1<Integer, Observable<User>> {

    private final BindMobileLoginService service;

    private SkipClickListeners(BindMobileLoginService service) {
        this.service = service;
    }

    static Func1<Integer, Observable<User>> create(BindMobileLoginService service) {
        return new SkipClickListeners(service);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Observable<User> call(Integer type) {
        return service.confirmBindMobile(type);
    }
}
