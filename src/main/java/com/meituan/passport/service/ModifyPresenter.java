package com.meituan.passport.service;

import rx.Observable;
import rx.functions.Func2;

/**
 * The bind sign-in with a confirm type, built once the fingerprint and uuid (the two zipped
 * strings) are known.
 */
final class ModifyPresenter implements Func2<String, String, Observable> {

    private final BindMobileLoginService service;
    private final Integer type;

    private ModifyPresenter(BindMobileLoginService service, Integer type) {
        this.service = service;
        this.type = type;
    }

    static Func2 create(BindMobileLoginService service, Integer type) {
        return new ModifyPresenter(service, type);
    }

    @Override
    public Observable call(String fingerprint, String uuid) {
        return service.bindMobileLoginWithType(type, fingerprint, uuid);
    }
}
