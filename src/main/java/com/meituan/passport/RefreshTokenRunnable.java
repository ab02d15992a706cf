/*
 * Runnable wrapper that calls refreshToken on the held UserCenterImpl; initUser posts one to the
 * main-thread Handler.
 */
package com.meituan.passport;

final class RefreshTokenRunnable implements Runnable {
    private final UserCenterImpl userCenterImpl;

    private RefreshTokenRunnable(UserCenterImpl userCenterImpl) {
        this.userCenterImpl = userCenterImpl;
    }

    public static Runnable create(UserCenterImpl userCenterImpl) {
        return new RefreshTokenRunnable(userCenterImpl);
    }

    @Override
    public void run() {
        this.userCenterImpl.refreshToken();
    }
}
