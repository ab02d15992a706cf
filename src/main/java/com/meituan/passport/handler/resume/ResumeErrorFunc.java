/*
 * Raw Func1 that ActivityResumeHandler.applyResume passes to onErrorResumeNext. It casts each
 * caught Throwable and returns the replacement stream from the handler's handleError.
 */
package com.meituan.passport.handler.resume;

import rx.functions.Func1;

final class ResumeErrorFunc implements Func1 {

    private final ActivityResumeHandler handler;

    private ResumeErrorFunc(ActivityResumeHandler handler) {
        this.handler = handler;
    }

    public static Func1 create(ActivityResumeHandler handler) {
        return new ResumeErrorFunc(handler);
    }

    @Override
    public Object call(Object o) {
        return handler.handleError((Throwable) o);
    }
}
