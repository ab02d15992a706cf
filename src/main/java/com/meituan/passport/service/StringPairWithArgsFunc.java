package com.meituan.passport.service;

import rx.functions.Func2;

/**
 * Carries a captcha key and a ticket into loginV7WithTicket, ahead of the two zipped strings.
 */
final class StringPairWithArgsFunc implements Func2{
    private final AccountLoginService service;
    private final String ticket;
    private final String captchaKey;

    /**
     * Parameter order is captchaKey, then ticket, the reverse of the field declarations.
     */
    private StringPairWithArgsFunc(AccountLoginService service,String captchaKey,String ticket){
        this.service=service;
        this.captchaKey=captchaKey;
        this.ticket=ticket;
    }

    public static Func2 create(AccountLoginService service,String captchaKey,String ticket){
        return new StringPairWithArgsFunc(service,captchaKey,ticket);
    }

    @Override
    public Object call(Object o, Object o2) {
        return service.loginV7WithTicket(captchaKey,ticket,(String)o,(String)o2);
    }
}
