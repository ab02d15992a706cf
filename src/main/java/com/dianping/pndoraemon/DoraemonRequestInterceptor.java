/*
 * Intercepts Doraemon module requests so that a matching prefetched response can answer them. When
 * PrefetchManager is enabled, the method and original request are offered to fetchWithCallback,
 * and the prefetch result or error is relayed to the caller. If no prefetch is available, or
 * prefetching is disabled, the request goes on down the chain unchanged.
 */
package com.dianping.pndoraemon;

import android.support.annotation.Nullable;

import com.dianping.prenetwork.PrefetchCallback;
import com.dianping.prenetwork.PrefetchManager;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemon.api.net.interceptors.MCRequestModuleInterceptor;
import com.meituan.doraemon.api.net.request.IRequestCallback;

import org.json.JSONObject;

public class DoraemonRequestInterceptor implements MCRequestModuleInterceptor {

    static {
        PaladinResources.record("bc273f92371a28c08f617f04480ec5da");
    }

    @Override
    public void intercept(final Chain chain, final IRequestCallback callback) {
        // Prefetch matching uses the original request, while proceed forwards chain.getRequest().
        JSONObject object = chain.getOriginalRequest();
        String method = chain.getMethod();
        if (PrefetchManager.getInstance().isEnabled()) {
            PrefetchCallback prefetchCallback = new PrefetchCallback() {
                @Override
                public void onSuccess(@Nullable JSONObject object) {
                    callback.onSuccess(object);
                }

                @Override
                public void onError(String code, String msg) {
                    // The callback expects an int code, so the prefetch error code must be a
                    // decimal string; codes from DoraemonPrefetchProvider.sendRequest are made
                    // with String.valueOf.
                    callback.onFail(Integer.parseInt(code), msg);
                }
            };
            // 预请求未命中时走正常请求
            if (!PrefetchManager.getInstance().fetchWithCallback(method, object, prefetchCallback)) {
                proceed(chain, callback);
            }
        } else {
            proceed(chain, callback);
        }
    }

    private void proceed(final Chain chain, final IRequestCallback callback) {
        chain.proceed(chain.getRequest(), new IRequestCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                callback.onSuccess(jsonObject);
            }

            @Override
            public void onFail(int i, String s) {
                callback.onFail(i, s);
            }
        });
    }
}
