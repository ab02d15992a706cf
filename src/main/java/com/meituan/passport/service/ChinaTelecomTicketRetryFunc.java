/*
 * Adapts ChinaTelecomTicketRegisterService to zipWithToken for a resumed registration: each pair
 * is cast to String and passed as fingerprint and uuid to ticketLoginForRegisterRetry.
 */
package com.meituan.passport.service;

import rx.functions.Func2;

final class ChinaTelecomTicketRetryFunc implements Func2{
    private final ChinaTelecomTicketRegisterService service;

    private ChinaTelecomTicketRetryFunc(ChinaTelecomTicketRegisterService service){
        this.service=service;
    }

    public static Func2 create(ChinaTelecomTicketRegisterService service){
        return new ChinaTelecomTicketRetryFunc(service);
    }

    @Override
    public Object call(Object fingerprint, Object uuid) {
        return service.ticketLoginForRegisterRetry((String)fingerprint,(String)uuid);
    }
}
