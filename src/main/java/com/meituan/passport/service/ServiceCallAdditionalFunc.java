/*
 * Adapts ServiceCallTarget.callAdditional to Func2. create stores the target, and every call
 * forwards both strings in order and returns the target's Observable unchanged.
 */
package com.meituan.passport.service;

import rx.functions.Func2;

final class ServiceCallAdditionalFunc implements Func2<String, String, rx.Observable> {

    private final ServiceCallTarget target;

    private ServiceCallAdditionalFunc(final ServiceCallTarget target) {
        this.target = target;
    }

    public static Func2 create(final ServiceCallTarget target) {
        return new ServiceCallAdditionalFunc(target);
    }

    @Override
    public rx.Observable call(final String t1, final String t2) {
        return target.callAdditional(t1, t2);
    }
}
