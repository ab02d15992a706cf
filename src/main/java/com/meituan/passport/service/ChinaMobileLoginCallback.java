/*
 * Resume provider for ChinaMobileLoginService2: when a resume handler asks for a follow-up
 * request, it returns the observable from the service's loginByTicketWrapped for the given request
 * and response codes.
 */
package com.meituan.passport.service;

import com.meituan.passport.handler.resume.ResumeHandler.ResumeRequestProvider;

final class ChinaMobileLoginCallback implements ResumeRequestProvider {
    private final ChinaMobileLoginService2 service;

    private ChinaMobileLoginCallback(ChinaMobileLoginService2 service) {
        this.service = service;
    }
    public static ResumeRequestProvider of(ChinaMobileLoginService2 service) {
        return new ChinaMobileLoginCallback(service);
    }

    @Override
    public rx.Observable provide(String requestCode, String responseCode) {
        return service.loginByTicketWrapped(requestCode, responseCode);
    }
}
