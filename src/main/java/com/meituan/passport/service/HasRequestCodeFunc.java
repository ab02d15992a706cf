/*
 * Stateless filter predicate shared as one instance: it is true only when the YodaResult is
 * non-null, has data, and that data contains a requestCode key.
 */
package com.meituan.passport.service;

import com.meituan.passport.pojo.YodaResult;

import rx.functions.Func1;

final class HasRequestCodeFunc implements Func1 {
    private static final HasRequestCodeFunc instance=new HasRequestCodeFunc();

    private HasRequestCodeFunc(){

    }

    public static Func1 getInstance(){
        return instance;
    }

    @Override
    public Object call(Object result) {
        final YodaResult yodaResult=(YodaResult)result;
        return yodaResult!=null && yodaResult.data!=null && yodaResult.data.containsKey("requestCode");
    }
}
