package com.meituan.passport.service;

import com.meituan.passport.handler.resume.ResumeHandler.ResumeRequestProvider;

/**
 * Resume provider for AccountLoginService. It passes the request code and response code to loginAsync to rebuild
 * the request.
 */
final class ResumeCallback implements ResumeRequestProvider {
    private final AccountLoginService service;

    private ResumeCallback(final AccountLoginService service) {
        this.service = service;
    }

    public static ResumeRequestProvider of(final AccountLoginService service) {
        return new ResumeCallback(service);
    }

    @Override
    public rx.Observable provide(String requestCode, String responseCode) {
        return service.loginAsync(requestCode, responseCode);
    }
}
