package com.meituan.passport;

final class UserStringMapper implements rx.functions.f {

    private static final UserStringMapper INSTANCE = new UserStringMapper();

    private UserStringMapper() {
    }

    public static rx.functions.f getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object o) {
        return UserCenterImpl.access$4800((String) o);
    }
}
