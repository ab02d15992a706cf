/*
 * Singleton filter predicate, applied to the unlock dialog's materialized token stream, that
 * returns true for a notification of kind onNext, onError or onCompleted.
 */
package com.meituan.passport;

import rx.Notification;

final class TerminalStateFunc implements rx.functions.Func1 {

    private static final TerminalStateFunc INSTANCE = new TerminalStateFunc();

    private TerminalStateFunc() {
    }

    public static rx.functions.Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object notification) {
        Notification<String> result = (Notification<String>) notification;
        return result.isOnNext()
          || result.isOnError()
          || result.isOnCompleted();
    }
}
