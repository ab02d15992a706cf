package com.meituan.passport.service;

import rx.functions.Func2;

/**
 * zipWithToken function used on resume. It forwards the pair to loginByTicketRaw as token, then
 * secret.
 */
final class ChinaMobileTicketFunc implements Func2 {
    private final ChinaMobileLoginService2 service;

    private ChinaMobileTicketFunc(ChinaMobileLoginService2 service) {
        this.service = service;
    }

    public static Func2 of(ChinaMobileLoginService2 service) {
        return new ChinaMobileTicketFunc(service);
    }

    @Override
    public Object call(Object o1, Object o2) {
        return service.loginByTicketRaw((String) o1, (String) o2);
    }
}
