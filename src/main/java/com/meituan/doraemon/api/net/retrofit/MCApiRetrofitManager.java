/*
 * Hands out MCApiRetrofit instances from a process-wide LRU cache of four, keyed by channel, base
 * URL and interceptor class names. For each request it assembles interceptors in a fixed order:
 * the APIEnviroment debug host interceptor if set, then the channel's interceptors if a channel is
 * given and registered, then the caller's list. Both methods are static synchronized, so lookups
 * and inserts happen under the class lock.
 */
package com.meituan.doraemon.api.net.retrofit;

import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemon.api.basic.APIEnviroment;
import com.meituan.doraemon.api.net.interceptors.MCRequestInterceptor;
import com.sankuai.meituan.retrofit2.Interceptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MCApiRetrofitManager {
    private MCApiRetrofitManager() {

    }

    private final static int MAX_SIZE = 4;
    /**
     * Adding a fifth distinct key evicts the least recently used instance.
     */
    private static LruCache<String, MCApiRetrofit> mApiRetrofitCache = new LruCache<>(MAX_SIZE);

    static {
        PaladinResources.record("51708525e04af5bd2cad345ba3ff586f");
    }

    public static synchronized MCApiRetrofit getRetrofit(Context context, String baseUrl) {
        // No channel and no extra interceptors, so only the debug host interceptor, if any, is
        // applied.
        return getRetrofit(context, null, baseUrl, null);
    }

    /**
     * 获取MCApiRetrofit，有LRU最大缓存4个对象的能力
     */
    public static synchronized MCApiRetrofit getRetrofit(Context context, String channel, String baseUrl, List<Interceptor> interceptors) {
        List<Interceptor> allInterceptors = new ArrayList<>();
        Interceptor debugHostInterceptor = APIEnviroment.getInstance().getDebugHostInterceptor();
        if (debugHostInterceptor != null) {
            allInterceptors.add(debugHostInterceptor);
        }

        Map<String, MCRequestInterceptor> temp = APIEnviroment.getInstance().getChannelRequestInterceptor();
        if (temp != null && !temp.isEmpty() && !TextUtils.isEmpty(channel)) {
            MCRequestInterceptor mcRequestInterceptor = temp.get(channel);
            if (mcRequestInterceptor != null) {
                List<Interceptor> temp2 = mcRequestInterceptor.getInterceptors();
                if (temp2 != null && !temp2.isEmpty()) {
                    allInterceptors.addAll(temp2);
                }
            }
        }

        if (interceptors != null && !interceptors.isEmpty()) {
            allInterceptors.addAll(interceptors);
        }

        // Example: channel "pay", base URL "b" and interceptors of classes A and B give
        // "pay_b_A_B_"; with no channel and no interceptors the key is just "b".
        String cacheKey = TextUtils.isEmpty(channel) ? baseUrl : String.format("%s_%s", channel, baseUrl);
        String interStr = interceptors2Str(allInterceptors);
        if (!TextUtils.isEmpty(interStr)) {
            cacheKey = String.format("%s_%s", cacheKey, interStr);
        }

        // The key uses only class simple names, so a later call with different interceptor
        // instances of the same classes gets the instance built with the earlier ones.
        MCApiRetrofit apiRetrofit = mApiRetrofitCache.get(cacheKey);
        if (apiRetrofit == null) {
            apiRetrofit = MCApiRetrofit.getInstance(context, baseUrl, allInterceptors);
            mApiRetrofitCache.put(cacheKey, apiRetrofit);
        }
        return apiRetrofit;
    }

    /**
     * Returns null only for a null list; an empty list gives "", which adds no key suffix.
     */
    private static String interceptors2Str(List<Interceptor> interceptors) {
        if (interceptors == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (Interceptor interceptor : interceptors) {
            builder.append(interceptor.getClass().getSimpleName());
            builder.append("_");
        }
        return builder.toString();
    }
}
