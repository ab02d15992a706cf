/*
 * Lets YodaVerifyResumeHandler continue a China Telecom login after verification: verify forwards
 * code, token and traceId to the service's loginWithCodeRequest, whose Observable carries the
 * repeated login.
 */
package com.meituan.passport.service;

import com.meituan.passport.handler.resume.YodaVerifyResumeHandler;

import rx.Observable;

final class ChinaTelecomLoginCallback implements YodaVerifyResumeHandler.YodaVerifier {
    private final ChinaTelecomLoginService service;

    private ChinaTelecomLoginCallback(ChinaTelecomLoginService service){
        this.service=service;
    }

    public static YodaVerifyResumeHandler.YodaVerifier create(ChinaTelecomLoginService service){
        return new ChinaTelecomLoginCallback(service);
    }

    @Override
    public Observable verify(String code, String token, String traceId) {
        return service.loginWithCodeRequest(code,token,traceId);
    }
}
