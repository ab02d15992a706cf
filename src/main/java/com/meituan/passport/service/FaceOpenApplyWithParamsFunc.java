/*
 * Lets RxUtils.zipWithToken drive FaceOpenApplyService.faceOpenApplyRequest with two values fixed
 * at creation. Example: create(s, "rc", "act").call("fp", "id") calls s.faceOpenApplyRequest("rc",
 * "act", "fp", "id"), so the bound pair fills newUserExt and appKey and the zipped pair fills
 * fingerprint and uuid.
 */
package com.meituan.passport.service;

import rx.functions.Func2;

final class FaceOpenApplyWithParamsFunc implements Func2<String, String, rx.Observable> {

    private final FaceOpenApplyService service;
    private final String firstArg;
    private final String secondArg;

    private FaceOpenApplyWithParamsFunc(final FaceOpenApplyService service,
                                                   final String firstArg,
                                                   final String secondArg) {
        this.service = service;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    public static Func2 create(final FaceOpenApplyService service,
                                                              final String firstArg,
                                                              final String secondArg) {
        return new FaceOpenApplyWithParamsFunc(service, firstArg, secondArg);
    }

    @Override
    public rx.Observable call(final String t1, final String t2) {
        return service.faceOpenApplyRequest(firstArg, secondArg, t1,
                t2);
    }
}
