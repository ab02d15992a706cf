/*
 * Defers the China Telecom code login. ChinaTelecomLoginService.loginWithCodeRequest creates one
 * with the code, token and traceId from the verify step, and each pair that zipWithToken later
 * delivers calls chinaTelecomLoginRequest with those three values plus the pair.
 */
package com.meituan.passport.service;

import rx.functions.Func2;

/**
 * Holds the verify values fixed at creation. The zipped strings it receives become fingerprint and
 * uuid.
 */
final class ChinaTelecomLoginCall implements Func2{
    private final ChinaTelecomLoginService service;
    private final String code;
    private final String token;
    private final String traceId;

    private ChinaTelecomLoginCall(ChinaTelecomLoginService service,String code,String token,String traceId){
        this.service=service;
        this.code=code;
        this.token=token;
        this.traceId=traceId;
    }

    public static Func2 create(ChinaTelecomLoginService service,String code,String token,String traceId){
        return new ChinaTelecomLoginCall(service,code,token,traceId);
    }

    @Override
    public Object call(Object fingerprint, Object uuid) {
        // A zipped value that is not a String makes this cast throw ClassCastException.
        return service.chinaTelecomLoginRequest(code,token,traceId,(String)fingerprint,(String)uuid);
    }
}
