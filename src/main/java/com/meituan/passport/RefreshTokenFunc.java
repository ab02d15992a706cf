/*
 * Rx function that maps a refresh token String to the observable returned by requestRefreshToken;
 * refreshToken uses it in flatMap, and non-String input throws ClassCastException.
 */
package com.meituan.passport;

import rx.functions.Func1;

final class RefreshTokenFunc implements Func1 {
    private final UserCenterImpl userCenterImpl;

    private RefreshTokenFunc(UserCenterImpl userCenterImpl) {
        this.userCenterImpl = userCenterImpl;
    }

    public static Func1 create(UserCenterImpl userCenterImpl) {
        return new RefreshTokenFunc(userCenterImpl);
    }

    @Override
    public Object call(Object obj) {
        return this.userCenterImpl.requestRefreshToken((String) obj);
    }
}
