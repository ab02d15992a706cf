/*
 * Singleton Rx function that casts its argument to an rx Notification and returns whatever
 * UserCenterImpl.hasNotificationValue gives for it.
 */
package com.meituan.passport;

import rx.Notification;

final class UserNotificationMapper implements rx.functions.Func1 {

    private static final UserNotificationMapper INSTANCE = new UserNotificationMapper();

    private UserNotificationMapper() {
    }

    public static rx.functions.Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object notification) {
        return UserCenterImpl.hasNotificationValue((Notification) notification);
    }
}
