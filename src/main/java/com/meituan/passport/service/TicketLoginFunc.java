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
    public Object call(Object o, Object o2) {
        // Both zipped values must be Strings, passed as token and traceId.
        return service.ticketLoginRequest((String)o,(String)o2);
    }
}
