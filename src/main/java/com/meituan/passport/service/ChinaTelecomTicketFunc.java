package com.meituan.passport.service;

import rx.functions.Func2;

final class ChinaTelecomTicketFunc implements Func2{
    private final ChinaTelecomTicketRegisterService service;

    private ChinaTelecomTicketFunc(ChinaTelecomTicketRegisterService service){
        this.service=service;
    }

    public static Func2 create(ChinaTelecomTicketRegisterService service){
        return new ChinaTelecomTicketFunc(service);
    }

    @Override
    public Object call(Object fingerprint, Object uuid) {
        // Both zipped values must be Strings; the first is used as fingerprint, the second as uuid.
        return service.ticketLoginForRegister((String)fingerprint,(String)uuid);
    }
}
