/*
 * Receives either the whole response on success or the throwable on failure.
 */
package com.meituan.doraemon.net.retrofit;

import com.sankuai.meituan.retrofit2.Response;

public interface MCRequestListener {
    void onRequestSuccess(Response response);

    void onRequestFailed(Throwable throwable);
}
