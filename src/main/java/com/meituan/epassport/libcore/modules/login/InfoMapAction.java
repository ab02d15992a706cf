/*
 * Binds an AccountLoginInfo to the login presenter, so that each parameter map emitted later
 * triggers doAccountLogin with that info and the map.
 */
package com.meituan.epassport.libcore.modules.login;

import com.meituan.epassport.modules.login.model.AccountLoginInfo;

import java.util.Map;

import rx.functions.Action1;

final class InfoMapAction implements Action1 {
    private final LoginPresenterImpl loginPresenterImpl;
    /**
     * Set once at creation and reused for every emission this action receives.
     */
    private final AccountLoginInfo finalLoginInfo;

    private InfoMapAction(LoginPresenterImpl loginPresenterImpl, AccountLoginInfo finalLoginInfo) {
        this.loginPresenterImpl = loginPresenterImpl;
        this.finalLoginInfo = finalLoginInfo;
    }

    public static Action1 create(LoginPresenterImpl loginPresenterImpl, AccountLoginInfo finalLoginInfo) {
        return new InfoMapAction(loginPresenterImpl, finalLoginInfo);
    }

    @Override
    public void call(Object params) {
        // Only the Map type is checked by this cast, so a non-Map value throws ClassCastException
        // while key and value types go unchecked.
        this.loginPresenterImpl.doAccountLogin(this.finalLoginInfo, (Map<String, String>) params);
    }
}
