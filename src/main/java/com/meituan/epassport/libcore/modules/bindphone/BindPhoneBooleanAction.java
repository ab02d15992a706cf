/*
 * Adapts the fragment's _lambda$initViewEvent$241 method to an RxJava Action1. The factory fixes
 * the fragment, and each emitted value is cast to Boolean and passed to it.
 */
package com.meituan.epassport.libcore.modules.bindphone;

import rx.functions.Action1;

final class BindPhoneBooleanAction implements Action1 {
    private final EPassportBindPhoneFragment fragment;

    private BindPhoneBooleanAction(EPassportBindPhoneFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(EPassportBindPhoneFragment fragment) {
        return new BindPhoneBooleanAction(fragment);
    }

    @Override
    public void call(Object obj) {
        this.fragment._lambda$initViewEvent$241((Boolean) obj);
    }
}
