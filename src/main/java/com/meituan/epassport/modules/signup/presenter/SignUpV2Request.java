/*
 * Stateless singleton that wraps SignUpPresenterImpl.requestSignUpV2 in a raw Func1 for
 * submitSignUp; call casts its argument to the sign-up HashMap, which it then passes on.
 */
package com.meituan.epassport.modules.signup.presenter;

import java.util.HashMap;

import rx.functions.Func1;

final class SignUpV2Request implements Func1 {
    private static final SignUpV2Request INSTANCE = new SignUpV2Request();

    private SignUpV2Request() {
    }

    public static Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object o) {
        return SignUpPresenterImpl.requestSignUpV2((HashMap<String, String>) o);
    }
}
