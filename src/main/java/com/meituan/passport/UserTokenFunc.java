/*
 * Rx function that casts each item to String and returns the answer of hasUser on the bound
 * UserCenterImpl for that string.
 */
package com.meituan.passport;

final class UserTokenFunc implements rx.functions.Func1 {

    private final UserCenterImpl session;

    private UserTokenFunc(UserCenterImpl session) {
        this.session = session;
    }

    public static rx.functions.Func1 create(UserCenterImpl session) {
        return new UserTokenFunc(session);
    }

    @Override
    public Object call(Object o) {
        return session.hasUser((String) o);
    }
}
