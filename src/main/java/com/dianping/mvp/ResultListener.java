/*
 * Callback that receives either a decoded model or an error message text.
 */
package com.dianping.mvp;

/**
 * 结果返回的回调
 */
public interface ResultListener<MODEL> {

    void onResult(MODEL data);

    void onError(String errorMsg);
}
