/*
 * Retry step for account login that keeps the original parameters and login info. When a new
 * parameter map is emitted, it hands all three to mergeAndRetryAccountLogin.
 */
package com.meituan.epassport.libcore.modules.login;

import com.meituan.epassport.modules.login.model.AccountLoginInfo;

import java.util.Map;

import rx.functions.Action1;

final class MapInfoResponseAction implements Action1 {
    private final LoginPresenterImpl loginPresenterImpl;
    /**
     * Holds the parameters of the first attempt, fixed at creation, while the emitted map is kept
     * separate and passed alongside it.
     */
    private final Map<String, String> finalParams;
    private final AccountLoginInfo finalLoginInfo;

    private MapInfoResponseAction(LoginPresenterImpl loginPresenterImpl, Map<String, String> finalParams, AccountLoginInfo loginInfo) {
        this.loginPresenterImpl = loginPresenterImpl;
        this.finalParams = finalParams;
        this.finalLoginInfo = loginInfo;
    }

    public static Action1 create(LoginPresenterImpl loginPresenterImpl, Map<String, String> finalParams, AccountLoginInfo loginInfo) {
        return new MapInfoResponseAction(loginPresenterImpl, finalParams, loginInfo);
    }

    @Override
    public void call(Object params) {
        // The arguments go in this order: captured parameters, login info, then the newly emitted
        // map.
        this.loginPresenterImpl.mergeAndRetryAccountLogin(this.finalParams, this.finalLoginInfo, (Map<String, String>) params);
    }
}
