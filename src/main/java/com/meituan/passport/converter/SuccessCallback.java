/*
 * Single-method callback that receives a result of type T.
 */
package com.meituan.passport.converter;

public interface SuccessCallback<T> {

    void onSuccess(T res);

}
