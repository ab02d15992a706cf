package com.meituan.passport;

import rx.Notification;

final class UserNotificationMapper implements rx.functions.f {

    private static final UserNotificationMapper INSTANCE = new UserNotificationMapper();

    private UserNotificationMapper() {
    }

    public static rx.functions.f getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object rx) {
        return UserCenterImpl.access$4600((Notification) rx);
    }
}
