/*
 * Feeds each emitted parameter map into the presenter's sendMobileLoginSms.
 */
package com.meituan.epassport.libcore.modules.login;

import java.util.Map;

import rx.functions.Action1;

final class MapReceiverAction implements Action1 {
    private final LoginPresenterImpl loginPresenterImpl;

    private MapReceiverAction(LoginPresenterImpl loginPresenterImpl) {
        this.loginPresenterImpl = loginPresenterImpl;
    }

    public static Action1 create(LoginPresenterImpl loginPresenterImpl) {
        return new MapReceiverAction(loginPresenterImpl);
    }

    @Override
    public void call(Object params) {
        // A ClassCastException here means the upstream emitted something other than a Map.
        this.loginPresenterImpl.sendMobileLoginSms((Map<String, String>) params);
    }
}
