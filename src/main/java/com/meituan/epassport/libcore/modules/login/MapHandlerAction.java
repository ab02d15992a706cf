/*
 * Feeds each emitted parameter map into the presenter's doBindMobile.
 */
package com.meituan.epassport.libcore.modules.login;

import java.util.Map;

import rx.functions.Action1;

final class MapHandlerAction implements Action1 {
    private final LoginPresenterImpl loginPresenterImpl;

    private MapHandlerAction(LoginPresenterImpl loginPresenterImpl) {
        this.loginPresenterImpl = loginPresenterImpl;
    }

    public static Action1 create(LoginPresenterImpl loginPresenterImpl) {
        return new MapHandlerAction(loginPresenterImpl);
    }

    @Override
    public void call(Object params) {
        // The cast lets null through, and the presenter then receives a null map.
        this.loginPresenterImpl.doBindMobile((Map<String, String>) params);
    }
}
