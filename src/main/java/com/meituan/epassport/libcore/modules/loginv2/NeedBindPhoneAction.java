/*
 * An RxJava Action1 that pairs each emitted response, cast to EPassportApiResponse, with account
 * info captured at creation and passes both to the presenter's handleAccountLoginSuccess.
 */
package com.meituan.epassport.libcore.modules.loginv2;

import com.meituan.epassport.libcore.modules.loginv2.model.AccountInfoNew;
import com.meituan.epassport.libcore.networkv2.model.EPassportApiResponse;

import rx.functions.Action1;

final class NeedBindPhoneAction implements Action1 {
    private final LoginPresenter owner;
    /**
     * Fixed when the action is created, so every response this instance receives is paired with
     * this same account info.
     */
    private final AccountInfoNew accountInfo;

    private NeedBindPhoneAction(LoginPresenter owner, AccountInfoNew accountInfo) {
        this.owner = owner;
        this.accountInfo = accountInfo;
    }

    public static Action1 create(LoginPresenter owner, AccountInfoNew accountInfo) {
        return new NeedBindPhoneAction(owner, accountInfo);
    }

    @Override
    public void call(Object userInfo) {
        owner.handleAccountLoginSuccess(accountInfo, (EPassportApiResponse) userInfo);
    }
}
