/*
 * Stateless singleton returned by ApiResponseHelper.getResponseTransformer; call casts its input
 * to Observable and applies applyUnwrap, flat-mapping through ResponseUnwrapFunc.
 */
package com.meituan.epassport.libcore.networkv2;

import rx.Observable;

/**
 * Transformer that turns failed responses into errors.
 */
final class ResponseCheckFunc implements Observable.Transformer {
    private static final ResponseCheckFunc INSTANCE = new ResponseCheckFunc();

    private ResponseCheckFunc() {
    }

    public static Observable.Transformer getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object o) {
        return ApiResponseHelper.applyUnwrap((Observable) o);
    }
}
