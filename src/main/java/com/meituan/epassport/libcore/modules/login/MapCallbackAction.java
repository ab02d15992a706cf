/*
 * Feeds each emitted parameter map into the presenter's doBindAccount, so a stream of request
 * parameters drives account binding.
 */
package com.meituan.epassport.libcore.modules.login;

import java.util.Map;

import rx.functions.Action1;

final class MapCallbackAction implements Action1 {
    private final LoginPresenterImpl loginPresenterImpl;

    private MapCallbackAction(LoginPresenterImpl loginPresenterImpl) {
        this.loginPresenterImpl = loginPresenterImpl;
    }

    public static Action1 create(LoginPresenterImpl loginPresenterImpl) {
        return new MapCallbackAction(loginPresenterImpl);
    }

    @Override
    public void call(Object params) {
        // Only the Map type is checked by this cast, and key and value types are not.
        this.loginPresenterImpl.doBindAccount((Map<String, String>) params);
    }
}
