/*
 * Singleton Rx function that maps an rx Notification to a Boolean, which is true only when the
 * notification carries an error.
 */
package com.meituan.passport;

import rx.Notification;

final class IsCompletedMapper implements rx.functions.Func1 {

    private static final IsCompletedMapper INSTANCE = new IsCompletedMapper();

    private IsCompletedMapper() {
    }

    public static rx.functions.Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object notification) {
        return ((Notification) notification).isOnError();
    }
}
