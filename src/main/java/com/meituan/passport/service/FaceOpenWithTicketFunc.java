/*
 * Binds a ticket for FaceOpenService. On each call it passes the ticket first and the two zipped
 * strings after it to faceOpenRequest, where those strings fill the newUserExt and appKey slots.
 */
package com.meituan.passport.service;

import rx.functions.Func2;

final class FaceOpenWithTicketFunc implements Func2<String, String, rx.Observable> {

    private final FaceOpenService service;
    private final String ticket;

    private FaceOpenWithTicketFunc(final FaceOpenService service, final String ticket) {
        this.service = service;
        this.ticket = ticket;
    }

    public static Func2 create(final FaceOpenService service, final String ticket) {
        return new FaceOpenWithTicketFunc(service, ticket);
    }

    @Override
    public rx.Observable call(final String t1, final String t2) {
        return service.faceOpenRequest(ticket, t1, t2);
    }
}
