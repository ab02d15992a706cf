package com.meituan.passport.service;

import rx.functions.Func2;

/**
 * zipWithToken function for the first ticket login. It forwards the first string as token and the
 * second as secret.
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
    public Object call(Object o1, Object o2) {
        return service.loginByTicket((String) o1, (String) o2);
    }
}
