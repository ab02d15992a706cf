/*
 * Rx action that hands each String token from refreshToken's pipeline to updateToken; non-String
 * input fails with ClassCastException.
 */
package com.meituan.passport;

import rx.functions.Action1;

final class TokenUpdateAction implements Action1 {
    private final UserCenterImpl userCenterImpl;

    private TokenUpdateAction(UserCenterImpl userCenterImpl) {
        this.userCenterImpl = userCenterImpl;
    }

    public static Action1 create(UserCenterImpl userCenterImpl) {
        return new TokenUpdateAction(userCenterImpl);
    }

    @Override
    public void call(Object obj) {
        this.userCenterImpl.updateToken((String) obj);
    }
}
