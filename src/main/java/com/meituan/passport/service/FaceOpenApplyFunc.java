/*
 * Lets RxUtils.zipWithToken drive FaceOpenApplyService. Each call passes fingerprint and uuid to
 * faceOpenApplySimple, which sends the apply request with empty newUserExt and appKey.
 */
package com.meituan.passport.service;

import rx.functions.Func2;

final class FaceOpenApplyFunc implements Func2<String, String, rx.Observable> {

    private final FaceOpenApplyService service;

    private FaceOpenApplyFunc(final FaceOpenApplyService service) {
        this.service = service;
    }

    public static Func2 create(final FaceOpenApplyService service) {
        return new FaceOpenApplyFunc(service);
    }

    @Override
    public rx.Observable call(final String fingerprint, final String uuid) {
        return service.faceOpenApplySimple(fingerprint, uuid);
    }
}
