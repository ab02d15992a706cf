/*
 * Two-outcome result contract: a value, or an integer code with message.
 */
package com.sankuai.xm.base.callback;

public interface Callback2<T> {
    void onSuccess(T t);
    void onFailure(int code, String msg);
}
