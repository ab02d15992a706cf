package com.meituan.passport.service;

import rx.functions.Func2;

/**
 * Forwards the zipped token pair to requestNewShareLogin, first as fingerprint, second as uuid.
 */
final class NewShareLoginFunc implements Func2 {
    private final NewShareLoginService service;

    private NewShareLoginFunc(NewShareLoginService service) {
        this.service = service;
    }
    public static Func2 of(NewShareLoginService service) {
        return new NewShareLoginFunc(service);
    }

    @Override
    public Object call(Object fingerprint, Object uuid) {
        return service.requestNewShareLogin((String) fingerprint, (String) uuid);
    }
}
