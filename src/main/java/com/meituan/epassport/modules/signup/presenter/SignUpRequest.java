/*
 * Stateless singleton that wraps SignUpPresenterImpl.requestSignUp in a raw Func1, so it can be
 * passed to submitSignUp as its request; the argument must be the sign-up HashMap.
 */
package com.meituan.epassport.modules.signup.presenter;

import java.util.HashMap;

import rx.functions.Func1;

final class SignUpRequest implements Func1 {
    private static final SignUpRequest INSTANCE = new SignUpRequest();

    private SignUpRequest() {
    }

    public static Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object o) {
        return SignUpPresenterImpl.requestSignUp((HashMap<String, String>) o);
    }
}
