/*
 * Turns the first materialized unlock notification into a plain token stream. An onNext gives its
 * token, and an error is rethrown wrapped in OnErrorThrowable so it reaches the subscriber's
 * onError.
 */
package com.meituan.passport;

import rx.Notification;
import rx.exceptions.OnErrorThrowable;

final class TokenExtractor implements rx.functions.Func1 {

    private static final TokenExtractor INSTANCE = new TokenExtractor();

    private TokenExtractor() {
    }

    public static rx.functions.Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object notification) {
        Notification<String> result = (Notification<String>) notification;
        if (result.isOnNext()) {
            return result.getValue();
        } else if (!result.isOnCompleted()) {
            throw OnErrorThrowable.from(result.getThrowable());
        } else {
            // A completion that came without a token becomes this marker;
            // UnlockManager.handleToken looks for it when the reason code is 401.
            return "invalid_token_mark";
        }
    }
}
