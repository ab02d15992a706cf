/*
 * Rx action that casts each item to an rx Notification and passes it to onNotification on the
 * UserCenterImpl it was built with.
 */
package com.meituan.passport;

import rx.Notification;

final class UserNotifyAction implements rx.functions.Action1 {

    private final UserCenterImpl session;

    private UserNotifyAction(UserCenterImpl session) {
        this.session = session;
    }

    public static rx.functions.Action1 create(UserCenterImpl session) {
        return new UserNotifyAction(session);
    }

    @Override
    public void call(Object o) {
        session.onNotification((Notification) o);
    }
}
