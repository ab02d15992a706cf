/*
 * Combines the parameters captured at creation with each newly emitted map by passing both to
 * mergeAndBindAccount.
 */
package com.meituan.epassport.libcore.modules.login;

import java.util.Map;

import rx.functions.Action1;

final class MapParamAction implements Action1 {
    private final LoginPresenterImpl loginPresenterImpl;
    private final Map<String, String> finalParams;

    private MapParamAction(LoginPresenterImpl loginPresenterImpl, Map<String, String> finalParams) {
        this.loginPresenterImpl = loginPresenterImpl;
        this.finalParams = finalParams;
    }

    public static Action1 create(LoginPresenterImpl loginPresenterImpl, Map<String, String> finalParams) {
        return new MapParamAction(loginPresenterImpl, finalParams);
    }

    @Override
    public void call(Object params) {
        // The captured map is the first argument and the emitted one the second, in the order of
        // the presenter method's parameters.
        this.loginPresenterImpl.mergeAndBindAccount(this.finalParams, (Map<String, String>) params);
    }
}
