/*
 * Wraps ServiceCallTarget.callAlternate as a Func2 for zipped calls. Both call-time strings go
 * through in their given order, and the target's Observable is returned directly.
 */
package com.meituan.passport.service;

import rx.functions.Func2;

final class ServiceCallAlternateFunc implements Func2<String, String, rx.Observable> {

    private final ServiceCallTarget target;

    private ServiceCallAlternateFunc(final ServiceCallTarget target) {
        this.target = target;
    }

    public static Func2 create(final ServiceCallTarget target) {
        return new ServiceCallAlternateFunc(target);
    }

    @Override
    public rx.Observable call(final String t1, final String t2) {
        return target.callAlternate(t1, t2);
    }
}
