package com.meituan.passport.service;

import rx.functions.Func2;

/**
 * Carries a request code and a response code into loginV7WithTicket, ahead of the two zipped strings.
 */
final class StringPairWithArgsFunc implements Func2{
    private final AccountLoginService service;
    private final String responseCode;
    private final String requestCode;

    /**
     * Parameter order is requestCode, then responseCode, the reverse of the field declarations.
     */
    private StringPairWithArgsFunc(AccountLoginService service,String requestCode,String responseCode){
        this.service=service;
        this.requestCode=requestCode;
        this.responseCode=responseCode;
    }

    public static Func2 create(AccountLoginService service,String requestCode,String responseCode){
        return new StringPairWithArgsFunc(service,requestCode,responseCode);
    }

    @Override
    public Object call(Object fingerprint, Object uuid) {
        return service.loginV7WithTicket(requestCode,responseCode,(String)fingerprint,(String)uuid);
    }
}
