package com.meituan.passport.service;

import rx.functions.Func2;

final class TicketLoginFunc implements Func2{
    private final TicketLoginService service;

    private TicketLoginFunc(TicketLoginService service){
        this.service=service;
    }

    public static Func2 create(TicketLoginService service){
        return new TicketLoginFunc(service);
    }

    @Override
    public Object call(Object fingerprint, Object uuid) {
        // Both zipped values must be Strings, passed as fingerprint and uuid.
        return service.ticketLoginRequest((String)fingerprint,(String)uuid);
    }
}
