/*
 * Feeds each emitted parameter map into the presenter's doWxLogin.
 */
package com.meituan.epassport.libcore.modules.login;

import java.util.Map;

import rx.functions.Action1;

final class MapDataAction implements Action1 {
    private final LoginPresenterImpl loginPresenterImpl;

    private MapDataAction(LoginPresenterImpl loginPresenterImpl) {
        this.loginPresenterImpl = loginPresenterImpl;
    }

    public static Action1 create(LoginPresenterImpl loginPresenterImpl) {
        return new MapDataAction(loginPresenterImpl);
    }

    @Override
    public void call(Object params) {
        // The same map reference is handed over, so any later change to that map is visible to the
        // presenter.
        this.loginPresenterImpl.doWxLogin((Map<String, String>) params);
    }
}
