package com.meituan.passport.service;

import rx.functions.Func2;

/**
 * Forwards the zipped pair to resetPassword, first as token, second as secret.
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
    public Object call(Object o1, Object o2) {
        return service.resetPassword((String) o1, (String) o2);
    }
}
