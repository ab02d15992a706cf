/*
 * Binds an access token, openid and ticket from a verification step and exposes them as a Func2,
 * so RxUtils.zipWithToken can supply fingerprint and uuid later. Each call forwards all five
 * values to ChinaMobileLoginService.chinaMobileLoginRequest. The bound fields are final, so one
 * instance always resends the same three values.
 */
package com.meituan.passport.service;

import rx.functions.Func2;

final class ChinaMobileLoginWithParamsFunc implements Func2<String, String, rx.Observable> {

    private final ChinaMobileLoginService service;
    /**
     * Passed on as the accessCode parameter of chinaMobileLoginRequest.
     */
    private final String accessToken;
    private final String openid;
    private final String ticket;

    private ChinaMobileLoginWithParamsFunc(final ChinaMobileLoginService service,
                                           final String accessToken,
                                           final String openid,
                                           final String ticket) {
        this.service = service;
        this.accessToken = accessToken;
        this.openid = openid;
        this.ticket = ticket;
    }

    public static Func2 create(final ChinaMobileLoginService service,
                               final String accessToken,
                               final String openid,
                               final String ticket) {
        return new ChinaMobileLoginWithParamsFunc(service, accessToken, openid, ticket);
    }

    @Override
    public rx.Observable call(final String fingerprint, final String uuid) {
        // The order must match chinaMobileLoginRequest: the three bound values first, then
        // fingerprint and uuid.
        return service.chinaMobileLoginRequest(accessToken, openid, ticket,
                fingerprint, uuid);
    }

}
