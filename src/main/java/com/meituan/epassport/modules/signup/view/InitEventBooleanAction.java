/*
 * Wraps a MobileSignUpFragment as an RxJava Action1 that forwards each Boolean it receives to the
 * fragment's _lambda$initEvent$136 method.
 */
package com.meituan.epassport.modules.signup.view;

import rx.functions.Action1;

final class InitEventBooleanAction implements Action1<Boolean> {
    private final MobileSignUpFragment fragment;

    private InitEventBooleanAction(MobileSignUpFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1<Boolean> create(MobileSignUpFragment fragment) {
        return new InitEventBooleanAction(fragment);
    }

    @Override
    public void call(Boolean enable) {
        fragment._lambda$initEvent$136(enable);
    }
}
