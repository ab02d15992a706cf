package com.meituan.passport.service;

import rx.functions.Func2;

/**
 * zipWithToken function used on resume. It forwards the pair to loginByTicketRaw as fingerprint, then
 * uuid.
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
    public Object call(Object fingerprint, Object uuid) {
        return service.loginByTicketRaw((String) fingerprint, (String) uuid);
    }
}
