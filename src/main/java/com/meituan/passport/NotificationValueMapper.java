package com.meituan.passport;

import rx.Notification;

final class NotificationValueMapper implements rx.functions.f {

    private static final NotificationValueMapper INSTANCE = new NotificationValueMapper();

    private NotificationValueMapper() {
    }

    public static rx.functions.f getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object rx) {
        return ((Notification) rx).c();
    }
}
