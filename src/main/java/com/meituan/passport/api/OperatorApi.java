package com.meituan.passport.api;

/**
 * The passport service's Operator requests (a Retrofit interface; AbsApiFactory makes its client).
 */
public interface OperatorApi {
}
