package com.meituan.passport.service;

import rx.functions.Func2;

/**
 * Binds access code, openid and ticket when created. Each call then puts the two strings from
 * zipWithToken after them.
 */
final class ChinaMobileLoginWithParamsFunc implements Func2<String, String, rx.Observable> {

    private final ChinaMobileLoginService service;
    private final String firstArg;
    private final String secondArg;
    private final String thirdArg;

    private ChinaMobileLoginWithParamsFunc(final ChinaMobileLoginService service,
                                           final String firstArg,
                                           final String secondArg,
                                           final String thirdArg) {
        this.service = service;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    public static Func2 create(final ChinaMobileLoginService service,
                               final String firstArg,
                               final String secondArg,
                               final String thirdArg) {
        return new ChinaMobileLoginWithParamsFunc(service, firstArg, secondArg, thirdArg);
    }

    @Override
    public rx.Observable call(final String t1, final String t2) {
        // The order must match chinaMobileLoginRequest: the three bound values first, then t1 and
        // t2.
        return service.chinaMobileLoginRequest(firstArg, secondArg, thirdArg,
                t1, t2);
    }

}
