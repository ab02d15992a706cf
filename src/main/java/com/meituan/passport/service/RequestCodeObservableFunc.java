/*
 * Flat-map step after RequestCodeExtractFunc: it turns each request code into a zipWithToken
 * Observable that calls getPageData for that code through PageDataFunc.
 */
package com.meituan.passport.service;

import rx.functions.Func1;

final class RequestCodeObservableFunc implements Func1 {
    private static final RequestCodeObservableFunc instance=new RequestCodeObservableFunc();

    private RequestCodeObservableFunc(){
    }

    public static Func1 getInstance(){
        return instance;
    }

    @Override
    public Object call(Object o) {
        final String requestCode=(String)o;
        return com.meituan.passport.utils.RxUtils.zipWithToken(PageDataFunc.create(requestCode));
    }
}
