/*
 * Lets RxUtils.zipWithToken drive FaceLoginService. create wraps one service instance that every
 * later call uses, and the returned Observable comes straight from the service.
 */
package com.meituan.passport.service;

import rx.functions.Func2;

/**
 * Forwards both strings, in order, to FaceLoginService.faceLoginRequest as fingerprint and uuid.
 */
final class FaceLoginFunc implements Func2<String, String, rx.Observable> {

    private final FaceLoginService service;

    private FaceLoginFunc(final FaceLoginService service) {
        this.service = service;
    }

    public static Func2 create(final FaceLoginService service) {
        return new FaceLoginFunc(service);
    }

    @Override
    public rx.Observable call(final String fingerprint, final String uuid) {
        return service.faceLoginRequest(fingerprint, uuid);
    }
}
