/*
 * Adapts the fragment's _lambda$initViewEvent$238 method to an RxJava Action1. The factory fixes
 * the fragment, and each emitted value is cast to CharSequence and passed to it.
 */
package com.meituan.epassport.libcore.modules.bindphone;

import rx.functions.Action1;

final class BindPhoneInputTextAction implements Action1 {
    private final EPassportBindPhoneFragment fragment;

    private BindPhoneInputTextAction(EPassportBindPhoneFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(EPassportBindPhoneFragment fragment) {
        return new BindPhoneInputTextAction(fragment);
    }

    @Override
    public void call(Object obj) {
        this.fragment._lambda$initViewEvent$238((CharSequence) obj);
    }
}
