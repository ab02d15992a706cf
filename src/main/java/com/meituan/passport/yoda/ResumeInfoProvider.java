/*
 * Supplies a fixed, prebuilt observable to ResumeHandler whenever it asks for the request to
 * resume.
 */
package com.meituan.passport.yoda;

import com.meituan.passport.handler.resume.ResumeHandler;

final class ResumeInfoProvider implements ResumeHandler.ResumeRequestProvider {
    private final rx.Observable infoObservable;

    private ResumeInfoProvider(rx.Observable infoObservable) {
        this.infoObservable = infoObservable;
    }

    public static ResumeHandler.ResumeRequestProvider create(rx.Observable infoObservable) {
        return new ResumeInfoProvider(infoObservable);
    }

    @Override
    public rx.Observable provide(String recoverId, String activityId) {
        // The recoverId and activityId arguments are ignored; every call returns the same
        // observable given at creation.
        return this.infoObservable;
    }
}
