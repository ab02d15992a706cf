package com.meituan.passport.service;

import rx.functions.Func2;

/**
 * zipWithToken function for the first ticket login. It forwards the first string as fingerprint and the
 * second as uuid.
 */
final class ChinaMobileLoginFunc2 implements Func2 {
    private final ChinaMobileLoginService2 service;

    private ChinaMobileLoginFunc2(ChinaMobileLoginService2 target) {
        this.service = target;
    }

    public static Func2 of(ChinaMobileLoginService2 service) {
        return new ChinaMobileLoginFunc2(service);
    }

    @Override
    public Object call(Object fingerprint, Object uuid) {
        return service.loginByTicket((String) fingerprint, (String) uuid);
    }
}
