/*
 * Result callback for a single parsed value or an error message, which DefDpObjectMvpHandler may
 * pass as null.
 */
package com.dianping.mvp;

public interface MvpCallBack<MODEL> {
    void onRequestFinish(MODEL result);

    void onRequestFailed(String errorMessage);

}
