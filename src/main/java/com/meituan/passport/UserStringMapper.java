/*
 * Singleton Rx function that casts its argument to String and returns UserCenterImpl.isNotEmpty
 * for it.
 */
package com.meituan.passport;

final class UserStringMapper implements rx.functions.Func1 {

    private static final UserStringMapper INSTANCE = new UserStringMapper();

    private UserStringMapper() {
    }

    public static rx.functions.Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object o) {
        return UserCenterImpl.isNotEmpty((String) o);
    }
}
