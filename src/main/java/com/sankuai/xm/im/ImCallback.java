package com.sankuai.xm.im;

/**
 * The answer to an IM request: its result, or the error code and message.
 */
public interface ImCallback<T> {
    void onSuccess(T result);

    void onFailure(int code, String message);
}
