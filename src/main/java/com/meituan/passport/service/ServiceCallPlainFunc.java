/*
 * Wraps ServiceCallTarget.callPlain as a Func2. Each call passes its two strings unchanged and in
 * order, then returns whatever Observable the target produces.
 */
package com.meituan.passport.service;

import rx.functions.Func2;

final class ServiceCallPlainFunc implements Func2<String, String, rx.Observable> {

    private final ServiceCallTarget target;

    private ServiceCallPlainFunc(final ServiceCallTarget target) {
        this.target = target;
    }

    public static Func2 create(final ServiceCallTarget target) {
        return new ServiceCallPlainFunc(target);
    }

    @Override
    public rx.Observable call(final String t1, final String t2) {
        return target.callPlain(t1, t2);
    }
}
