/*
 * Adapts ServiceCallTarget.callFlag to Func2. The boolean given to create is fixed for the life of
 * the instance and passed ahead of the two call-time strings. Example: create(t, true).call("a",
 * "b") calls t.callFlag(true, "a", "b").
 */
package com.meituan.passport.service;

import rx.functions.Func2;

final class ServiceCallFlagFunc implements Func2<String, String, rx.Observable> {

    private final ServiceCallTarget target;
    private final boolean flag;

    private ServiceCallFlagFunc(final ServiceCallTarget target, final boolean flag) {
        this.target = target;
        this.flag = flag;
    }

    public static Func2 create(final ServiceCallTarget target, final boolean flag) {
        return new ServiceCallFlagFunc(target, flag);
    }

    @Override
    public rx.Observable call(final String t1, final String t2) {
        return target.callFlag(flag, t1, t2);
    }
}
