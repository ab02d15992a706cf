/*
 * Raw-typed Observable.Transformer kept as one eagerly built instance. It holds no state, and call
 * casts its input and hands it to ApiResponseTransformers.mapResponse.
 */
package com.meituan.epassport.network;

import com.meituan.epassport.network.model.BizApiResponse;

import rx.Observable;

final class SingletonResponseMapper implements Observable.Transformer {

    private static final SingletonResponseMapper instance = new SingletonResponseMapper();

    private SingletonResponseMapper() {
        // no instances
    }

    public static Observable.Transformer getInstance() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object call(Object observable) {
        return ApiResponseTransformers.mapResponse((Observable<BizApiResponse>) observable);
    }

}
