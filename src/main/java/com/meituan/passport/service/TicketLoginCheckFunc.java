/*
 * Adapts TicketLoginCheckService to zipWithToken, so the ticket check runs when the pair is
 * delivered and uses the service's current request value.
 */
package com.meituan.passport.service;

import rx.functions.Func2;

final class TicketLoginCheckFunc implements Func2{
    private final TicketLoginCheckService service;

    private TicketLoginCheckFunc(TicketLoginCheckService service){
        this.service=service;
    }

    public static Func2 create(TicketLoginCheckService service){
        return new TicketLoginCheckFunc(service);
    }

    @Override
    public Object call(Object fingerprint, Object uuid) {
        // Both zipped values must be Strings, passed as fingerprint and uuid.
        return service.checkTicketLogin((String)fingerprint,(String)uuid);
    }
}
