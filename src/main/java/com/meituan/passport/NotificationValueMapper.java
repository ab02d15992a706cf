/*
 * Singleton Rx function that unwraps an rx Notification into its value, which is null for error
 * and completion notifications.
 */
package com.meituan.passport;

import rx.Notification;

final class NotificationValueMapper implements rx.functions.Func1 {

    private static final NotificationValueMapper INSTANCE = new NotificationValueMapper();

    private NotificationValueMapper() {
    }

    public static rx.functions.Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object notification) {
        return ((Notification) notification).getValue();
    }
}
