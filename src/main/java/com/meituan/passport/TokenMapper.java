/*
 * Singleton Rx function that maps a pojo Result to the value of its getToken(), turning a stream
 * of results into a stream of tokens.
 */
package com.meituan.passport;

import com.meituan.passport.pojo.Result;

final class TokenMapper implements rx.functions.Func1 {

    private static final TokenMapper INSTANCE = new TokenMapper();

    private TokenMapper() {
    }

    public static rx.functions.Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object result) {
        return ((Result) result).getToken();
    }
}
