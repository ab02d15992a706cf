/*
 * Bridges ResumeHandler back to ChinaTelecomTicketRegisterService: when the handler asks for a
 * resumed request, provide returns the Observable from requestRegisterCode, which issues the
 * ticket login again.
 */
package com.meituan.passport.service;

import com.meituan.passport.handler.resume.ResumeHandler;

import rx.Observable;

/**
 * The resumed request code is passed in the requestCode position of requestRegisterCode.
 */
final class ChinaTelecomTicketCallback implements ResumeHandler.ResumeRequestProvider{
    private final ChinaTelecomTicketRegisterService service;

    private ChinaTelecomTicketCallback(ChinaTelecomTicketRegisterService service){
        this.service=service;
    }

    public static ResumeHandler.ResumeRequestProvider create(ChinaTelecomTicketRegisterService service){
        return new ChinaTelecomTicketCallback(service);
    }

    /**
     * responseCode is passed through in second place, and the service does not read either value.
     */
    @Override
    public Observable provide(String requestCode,String responseCode){
        return service.requestRegisterCode(requestCode,responseCode);
    }
}
