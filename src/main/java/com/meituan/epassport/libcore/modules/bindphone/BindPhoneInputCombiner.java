/*
 * Exposes the fragment's static _lambda$initViewEvent$240 as a shared RxJava Func2. It holds no
 * state, so one instance serves every caller; both arguments are cast to CharSequence and the
 * result is returned unchanged.
 */
package com.meituan.epassport.libcore.modules.bindphone;

import rx.functions.Func2;

final class BindPhoneInputCombiner implements Func2 {
    private static final BindPhoneInputCombiner INSTANCE = new BindPhoneInputCombiner();

    private BindPhoneInputCombiner() {
    }

    public static Func2 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object obj, Object obj2) {
        return EPassportBindPhoneFragment._lambda$initViewEvent$240((CharSequence) obj, (CharSequence) obj2);
    }
}
