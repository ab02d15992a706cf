/*
 * Routes each intercepted request through PrefetchManager when prefetching is open, and otherwise
 * sends it on down the interceptor chain. A prefetch success answers the caller directly. A
 * prefetch error with code "-2" is reported as a failure, and any other error falls back to the
 * normal chain request. Every path ends in the same caller callback.
 */
package com.dianping.prenetwork;

import android.support.annotation.Nullable;

import com.meituan.android.mrn.module.utils.MRNModuleCallback;
import com.meituan.android.mrn.network.MRNRequestModuleInterceptor;
import com.meituan.android.paladin.b;

import org.json.JSONObject;

public class PrefetchRequestInterceptor implements MRNRequestModuleInterceptor {
    static {
        b.a("eec6d776d2a790abc82b8b6b9b1b4734");
    }

    @Override
    public void intercept(Chain chain, MRNModuleCallback responseHandler) {

        JSONObject request = chain.getRequest();

        // The chain's method name is the path key that PrefetchManager.receive uses to match a
        // prefetched result.
        String path = chain.getMethod();

        if (PrefetchManager.getInstance().isPrefetchOpen()) {
            PrefetchManager.getInstance().receive(path, request, new PrefetchCallback() {
                @Override
                public void onSuccess(@Nullable JSONObject data) {
                    responseHandler.onSuccessResult(data);
                }

                @Override
                public void onError(String code, String msg) {
                    // Only "-2" ends the request with a failure; any other code re-sends it
                    // through the chain, so the caller still gets a live response.
                    if ("-2".equals(code)) {
                        responseHandler.onFailResult(code, new Throwable(msg), null);
                    } else {
                        defaultRequest(chain, responseHandler);
                    }
                }
            });
        } else {
            defaultRequest(chain, responseHandler);
        }

    }

    /**
     * Wraps responseHandler in a new callback that forwards both success and failure unchanged.
     */
    private void defaultRequest(Chain chain, final MRNModuleCallback responseHandler) {
        chain.proceed(chain.getRequest(), new MRNModuleCallback() {
            @Override
            public void onSuccessResult(JSONObject data) {
                responseHandler.onSuccessResult(data);
            }

            @Override
            public void onFailResult(String s, Throwable throwable, JSONObject jsonObject) {
                responseHandler.onFailResult(s, throwable, jsonObject);
            }
        });
    }
}
