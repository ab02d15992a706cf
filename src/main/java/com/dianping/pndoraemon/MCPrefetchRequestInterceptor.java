/*
 * Routes a request through the prefetch manager before the normal network chain. intercept takes
 * the original request and the method name from the chain. When prefetching is enabled, it asks
 * for a stored result and relays success straight to the caller's handler. If prefetching is off,
 * nothing matches, or an error other than "-2" comes back, defaultRequest continues the chain and
 * relays its outcome unchanged.
 */
package com.dianping.pndoraemon;

import android.support.annotation.Nullable;

import com.dianping.prenetwork.PrefetchCallback;
import com.dianping.prenetwork.PrefetchManager;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.net.interceptors.MCRequestModuleInterceptor;
import com.meituan.doraemon.api.net.request.IRequestCallback;

import org.json.JSONObject;

/**
 * 预加载请求拦截器
 */
public class MCPrefetchRequestInterceptor implements MCRequestModuleInterceptor {
    static {
        b.a("bc273f92371a28c08f617f04480ec5da");
    }

    @Override
    public void intercept(final Chain chain, final IRequestCallback responseHandler) {
        // The original request is the lookup key, while defaultRequest sends chain.getRequest()
        // instead.
        JSONObject prefetchRequest = chain.getOriginalRequest();
        String identifier = chain.getMethod();
        if(PrefetchManager.getInstance().isEnabled()) {
            // A miss (no prefetched model) answers nothing, so it goes to the normal request.
            boolean prefetched = PrefetchManager.getInstance().fetchWithCallback(identifier, prefetchRequest, new PrefetchCallback() {
                @Override
                public void onSuccess(@Nullable JSONObject obj) {
                    responseHandler.onSuccess(obj);
                }

                @Override
                public void onError(String errorCode, String message) {
                    // "-2" is reported as a failure; any other error falls back to the normal request
                    if("-2".equals(errorCode)){
                        // Only "-2" reaches this branch, so parseInt always yields -2 here.
                        responseHandler.onFail(Integer.parseInt(errorCode), message);
                    }else{
                        defaultRequest(chain , responseHandler);
                    }
                }
            });
            // A true return leaves the answer to the callback above.
            if (!prefetched) {
                defaultRequest(chain, responseHandler);
            }
        }
        else{
            defaultRequest(chain , responseHandler);
        }

    }

    /**
     * Continues the chain and forwards both success and failure unchanged to the caller's handler.
     */
    private void defaultRequest(final Chain chain, final IRequestCallback responseHandler){
        chain.proceed(chain.getRequest(), new IRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                responseHandler.onSuccess(response);
            }

            @Override
            public void onFail(int errorCode, String message) {
                responseHandler.onFail(errorCode, message);
            }
        });
    }
}
