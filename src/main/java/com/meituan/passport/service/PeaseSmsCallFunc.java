/*
 * Captures the mode values that PeaseSmsService.doRequest resolves, so each pair from zipWithToken
 * calls requestPeaseCode with them unchanged. Changes to PassportModeResolver or to the
 * use-default flag after creation do not reach this call.
 */
package com.meituan.passport.service;

import rx.functions.Func2;

final class PeaseSmsCallFunc implements Func2{
    private final PeaseSmsService service;
    private final int strictMode;
    private final int mode;
    private final boolean isUseDefault;

    private PeaseSmsCallFunc(PeaseSmsService service,int strictMode,int mode,boolean isUseDefault){
        this.service=service;
        this.strictMode=strictMode;
        this.mode=mode;
        this.isUseDefault=isUseDefault;
    }

    public static Func2 create(PeaseSmsService service,int strictMode,int mode,boolean isUseDefault){
        return new PeaseSmsCallFunc(service,strictMode,mode,isUseDefault);
    }

    @Override
    public Object call(Object fingerprint, Object uuid) {
        // Both arguments must be Strings; the first goes as fingerprint, the second as uuid.
        return service.requestPeaseCode(
                strictMode,mode,isUseDefault,(String)fingerprint,(String)uuid);
    }
}
