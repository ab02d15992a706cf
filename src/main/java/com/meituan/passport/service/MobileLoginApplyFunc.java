package com.meituan.passport.service;

import rx.functions.Func2;

/**
 * Carries the encrypted phone and two mode values. clientVersion and channelId receive cookieMode
 * and verifyMode and are passed back in that order.
 */
final class MobileLoginApplyFunc implements Func2 {
    private final MobileLoginService service;
    private final String phone;
    private final int clientVersion;
    private final int channelId;

    private MobileLoginApplyFunc(MobileLoginService service, String phone, int clientVersion,
                                 int channelId) {
        this.service = service;
        this.phone = phone;
        this.clientVersion = clientVersion;
        this.channelId = channelId;
    }

    public static Func2 of(MobileLoginService service, String phone, int clientVersion, int channelId) {
        return new MobileLoginApplyFunc(service, phone, clientVersion, channelId);
    }

    @Override
    public Object call(Object o1, Object o2) {
        return service.requestMobileLogin(phone, clientVersion, channelId, (String) o1, (String) o2);
    }
}
