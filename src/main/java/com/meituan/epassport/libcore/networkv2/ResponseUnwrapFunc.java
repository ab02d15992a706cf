/*
 * Stateless singleton Func1 used in applyUnwrap's flatMap. Each item is cast to
 * EPassportApiResponse, so another type throws ClassCastException, and it is passed to
 * unwrapResponse.
 */
package com.meituan.epassport.libcore.networkv2;

import com.meituan.epassport.libcore.networkv2.model.EPassportApiResponse;

import rx.functions.Func1;

final class ResponseUnwrapFunc implements Func1 {
    private static final ResponseUnwrapFunc INSTANCE = new ResponseUnwrapFunc();

    private ResponseUnwrapFunc() {
    }

    public static Func1 getInstance() {
        return INSTANCE;
    }


    @Override
    public Object call(Object apiResponse) {
        return ApiResponseHelper.unwrapResponse((EPassportApiResponse) apiResponse);
    }
}
