package com.meituan.passport.service;

import rx.functions.Func2;

/**
 * Forwards the zipped pair to resetPassword, first as fingerprint, second as uuid.
 */
final class ResetPasswordFunc implements Func2 {
    private final ResetPasswordService service;

    private ResetPasswordFunc(ResetPasswordService service) {
        this.service = service;
    }

    public static Func2 of(ResetPasswordService service) {
        return new ResetPasswordFunc(service);
    }

    @Override
    public Object call(Object fingerprint, Object uuid) {
        return service.resetPassword((String) fingerprint, (String) uuid);
    }
}
