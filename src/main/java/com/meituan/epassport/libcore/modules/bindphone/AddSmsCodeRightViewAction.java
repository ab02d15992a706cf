/*
 * Adapts the fragment's _lambda$addSmsCodeEtRightView$235 method to an RxJava Action1. The factory
 * fixes the fragment, and each emitted value is cast to Void and forwarded to it.
 */
package com.meituan.epassport.libcore.modules.bindphone;

import rx.functions.Action1;

final class AddSmsCodeRightViewAction implements Action1 {
    private final EPassportBindPhoneFragment fragment;

    private AddSmsCodeRightViewAction(EPassportBindPhoneFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(EPassportBindPhoneFragment fragment) {
        return new AddSmsCodeRightViewAction(fragment);
    }

    @Override
    public void call(Object obj) {
        this.fragment._lambda$addSmsCodeEtRightView$235((Void) obj);
    }
}
