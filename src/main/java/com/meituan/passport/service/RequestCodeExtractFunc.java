/*
 * Map step that pulls the requestCode string out of a YodaResult's data. It does no null checks of
 * its own, so in YodaSmsCodeService it runs after HasRequestCodeFunc's filter.
 */
package com.meituan.passport.service;

import com.meituan.passport.pojo.YodaResult;

import rx.functions.Func1;

final class RequestCodeExtractFunc implements Func1 {
    private static final RequestCodeExtractFunc instance = new RequestCodeExtractFunc();

    private RequestCodeExtractFunc() {

    }

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object result) {
        final YodaResult yodaResult=(YodaResult) result;
        // A requestCode value that is not a String makes this cast throw ClassCastException.
        return (String)yodaResult.data.get("requestCode");
    }
}
