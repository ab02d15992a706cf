/*
 * Implements YodaVerifyResumeHandler.YodaVerifier for ChinaMobileLoginService. verify passes the
 * access token, openid and ticket it receives to chinaMobileResumeRequest and returns the
 * resulting Observable, so the login is sent again with those values.
 */
package com.meituan.passport.service;

import com.meituan.passport.handler.resume.YodaVerifyResumeHandler;

final class ChinaMobileResumeAdapter implements YodaVerifyResumeHandler.YodaVerifier {
    private final ChinaMobileLoginService service;

    private ChinaMobileResumeAdapter(ChinaMobileLoginService service) {
        this.service = service;
    }

    public static YodaVerifyResumeHandler.YodaVerifier create(ChinaMobileLoginService service) {
        return new ChinaMobileResumeAdapter(service);
    }

    @Override
    public rx.Observable verify(final String accessToken, final String authOpenid, final String ticket) {
        return service.chinaMobileResumeRequest(accessToken, authOpenid, ticket);
    }
}
