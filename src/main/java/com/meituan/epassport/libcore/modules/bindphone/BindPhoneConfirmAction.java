/*
 * Adapts the fragment's _lambda$initViewEvent$239 method to an RxJava Action1. The factory binds
 * one fragment, and each emission is cast to Void and forwarded.
 */
package com.meituan.epassport.libcore.modules.bindphone;

import rx.functions.Action1;

final class BindPhoneConfirmAction implements Action1 {
    private final EPassportBindPhoneFragment fragment;

    private BindPhoneConfirmAction(EPassportBindPhoneFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(EPassportBindPhoneFragment fragment) {
        return new BindPhoneConfirmAction(fragment);
    }

    @Override
    public void call(Object obj) {
        this.fragment._lambda$initViewEvent$239((Void) obj);
    }
}
