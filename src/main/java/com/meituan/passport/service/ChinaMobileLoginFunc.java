/*
 * Adapts ChinaMobileLoginService.chinaMobileSimpleLogin to Func2 so RxUtils.zipWithToken can drive
 * it. It passes fingerprint and uuid through in order and returns the service's Observable.
 */
package com.meituan.passport.service;

import rx.functions.Func2;

final class ChinaMobileLoginFunc implements Func2<String, String, rx.Observable> {

    private final ChinaMobileLoginService service;

    private ChinaMobileLoginFunc(final ChinaMobileLoginService service) {
        this.service = service;
    }

    public static Func2 create(final ChinaMobileLoginService service) {
        return new ChinaMobileLoginFunc(service);
    }

    @Override
    public rx.Observable call(final String fingerprint, final String uuid) {
        return service.chinaMobileSimpleLogin(fingerprint, uuid);
    }
}
