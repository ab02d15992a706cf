/*
 * Acts as ResumeHandler's request provider for FaceOpenApplyService. provide forwards its two
 * strings in order to faceOpenApplyAsync as requestCode and action and returns that Observable.
 */
package com.meituan.passport.service;

import com.meituan.passport.handler.resume.ResumeHandler;

final class FaceOpenResumeAdapter implements ResumeHandler.ResumeRequestProvider {

    private final FaceOpenApplyService service;

    private FaceOpenResumeAdapter(FaceOpenApplyService service) {
        this.service = service;
    }

    public static ResumeHandler.ResumeRequestProvider create(FaceOpenApplyService service) {
        return new FaceOpenResumeAdapter(service);
    }

    @Override
    public rx.Observable provide(final String t1, final String t2) {
        return service.faceOpenApplyAsync(t1, t2);
    }
}
