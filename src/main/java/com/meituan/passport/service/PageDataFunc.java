/*
 * Binds one request code so that, once zipWithToken delivers fingerprint and uuid, the verify
 * API's getPageData runs for that code; RequestCodeObservableFunc creates one per code.
 */
package com.meituan.passport.service;

import com.meituan.passport.utils.ApiProvider;

import rx.functions.Func2;

final class PageDataFunc implements Func2{
    private final String code;

    private PageDataFunc(String code){
        this.code=code;
    }

    public static Func2 create(String code){
        return new PageDataFunc(code);
    }

    @Override
    public Object call(Object fingerprint,Object uuid){
        return ApiProvider.getVerifyApi().getPageData(code,(String)fingerprint,(String)uuid);
    }
}
