/*
 * Feeds each emitted parameter map into the presenter's doMobileLogin.
 */
package com.meituan.epassport.libcore.modules.login;

import java.util.Map;

import rx.functions.Action1;

final class MapResultAction implements Action1 {
    private final LoginPresenterImpl loginPresenterImpl;

    private MapResultAction(LoginPresenterImpl loginPresenterImpl) {
        this.loginPresenterImpl = loginPresenterImpl;
    }

    public static Action1 create(LoginPresenterImpl loginPresenterImpl) {
        return new MapResultAction(loginPresenterImpl);
    }

    @Override
    public void call(Object params) {
        // Key and value types are not checked by this cast, so only a non-Map value fails here.
        this.loginPresenterImpl.doMobileLogin((Map<String, String>) params);
    }
}
