/*
 * Wraps a MobileSignUpFragment as an RxJava Func1 that passes each phone CharSequence to the
 * fragment's _lambda$initEvent$135 method and returns its Boolean result.
 */
package com.meituan.epassport.modules.signup.view;

import rx.functions.Func1;

final class InitEventTextFunc implements Func1<CharSequence, Boolean> {
    private final MobileSignUpFragment fragment;

    private InitEventTextFunc(MobileSignUpFragment fragment) {
        this.fragment = fragment;
    }

    public static Func1<CharSequence, Boolean> create(MobileSignUpFragment fragment) {
        return new InitEventTextFunc(fragment);
    }

    @Override
    public Boolean call(CharSequence phone) {
       return fragment._lambda$initEvent$135(phone);
    }
}
