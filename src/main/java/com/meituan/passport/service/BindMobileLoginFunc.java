/*
 * Adapts BindMobileLoginService to the two-argument function that RxUtils.zipWithToken takes, so
 * each pair it delivers becomes one bind-mobile login call that uses the service's current
 * request.
 */
package com.meituan.passport.service;

import rx.functions.Func2;

final class BindMobileLoginFunc implements Func2{
    private final BindMobileLoginService service;

    private BindMobileLoginFunc(BindMobileLoginService service){
        this.service=service;
    }

    public static Func2 create(BindMobileLoginService service){
        return new BindMobileLoginFunc(service);
    }

    @Override
    public Object call(Object fingerprint, Object uuid) {
        // Both zipped values must be Strings, passed as fingerprint and uuid.
        return service.bindMobileLoginRequest((String)fingerprint,(String)uuid);
    }
}
