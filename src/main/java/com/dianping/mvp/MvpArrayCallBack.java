/*
 * Result callback for requests that return an array of items, or an error message on failure.
 */
package com.dianping.mvp;

public interface MvpArrayCallBack<ITEM> {
    void onRequestFinish(ITEM[] result);

    void onRequestFailed(String errorMessage);
}
