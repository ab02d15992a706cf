/*
 * Success callback for account login that pairs each emitted BizApiResponse with the
 * AccountLoginInfo captured at creation and passes both to onAccountLoginSuccess.
 */
package com.meituan.epassport.libcore.modules.login;

import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.network.model.BizApiResponse;

import rx.functions.Action1;

final class LoginInfoResponseAction implements Action1 {
    private final LoginPresenterImpl loginPresenterImpl;
    /**
     * Final and fixed per instance, so each login attempt needs its own action to report its own
     * info.
     */
    private final AccountLoginInfo finalLoginInfo;

    private LoginInfoResponseAction(LoginPresenterImpl loginPresenterImpl, AccountLoginInfo finalLoginInfo) {
        this.loginPresenterImpl = loginPresenterImpl;
        this.finalLoginInfo = finalLoginInfo;
    }

    public static Action1 create(LoginPresenterImpl loginPresenterImpl, AccountLoginInfo finalLoginInfo) {
        return new LoginInfoResponseAction(loginPresenterImpl, finalLoginInfo);
    }

    @Override
    public void call(Object response) {
        // An emission that is not a BizApiResponse fails here with ClassCastException.
        this.loginPresenterImpl.onAccountLoginSuccess(this.finalLoginInfo, (BizApiResponse) response);
    }
}
