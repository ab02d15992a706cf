/*
 * Rx action that passes each String from the empty-token branch of refreshToken to onTokenReady;
 * non-String input throws ClassCastException.
 */
package com.meituan.passport;

import rx.functions.Action1;

final class SsoSyncAction implements Action1 {
    private final UserCenterImpl userCenterImpl;

    private SsoSyncAction(UserCenterImpl userCenterImpl) {
        this.userCenterImpl = userCenterImpl;
    }

    public static Action1 create(UserCenterImpl userCenterImpl) {
        return new SsoSyncAction(userCenterImpl);
    }

    @Override
    public void call(Object obj) {
        this.userCenterImpl.onTokenReady((String) obj);
    }
}
