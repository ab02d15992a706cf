/*
 * Caches one MRNApiRetrofit per bundle and base URL, building each on first request. Interceptors
 * are gathered in a fixed order: host-wide ones from MRNStrategyManager, then the bundle's own
 * from ServiceLoader, then channel ones from InterceptorFactory. The static map is guarded by the
 * synchronized accessor and entries are never removed, so later interceptor changes do not reach a
 * cached client.
 */
package com.meituan.android.mrn.network;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.mrn.config.MRNStrategyManager;
import com.meituan.android.mrn.module.MRNRequestInterceptor;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.common.utils.CollectionUtils;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MRNApiRetrofitManager {
    static {
        PaladinResources.record("ec04c86f2695e2c182c579250874a0b2");
    }

    private static Map<String, MRNApiRetrofit> map = new HashMap<>();

    private MRNApiRetrofitManager() {
    }


    public static synchronized MRNApiRetrofit getRetrofit(Context context, String bundleName, String url) {
        // Key is bundleName_url, e.g. bundle "shop" with url "U" gives "shop_U"; an empty bundle
        // name keys by url alone, shared by all callers without a bundle.
        String name = TextUtils.isEmpty(bundleName) ? url : String.format("%s_%s", bundleName, url);
        MRNApiRetrofit retrofit = null;
        if (map.containsKey(name)) {
            retrofit = map.get(name);
        }

        if (retrofit == null) {
            List<Interceptor> interceptors = new ArrayList<>();

            //加入宿主约定的interceptors
            MRNRequestInterceptor requestInterceptor = MRNStrategyManager.sharedInstance().getRequestInterceptor();
            if (requestInterceptor != null && requestInterceptor.getInterceptors() != null && requestInterceptor.getInterceptors().size() > 0) {
                interceptors.addAll(requestInterceptor.getInterceptors());
            }

            //加入模块自定义配置的interceptors
            if (!TextUtils.isEmpty(bundleName) && ServiceLoader.isInitialized()) {
                // Only the first service registered for this bundle contributes interceptors.
                List<MRNRequestInterceptor> mrnRequestInterceptors = ServiceLoader.loadServices(MRNRequestInterceptor.class, bundleName);
                if (!CollectionUtils.isEmpty(mrnRequestInterceptors) && mrnRequestInterceptors.get(0) != null) {
                    interceptors.addAll(mrnRequestInterceptors.get(0).getInterceptors());
                }
            }

            //加入封装底层自定义配置的interceptors
            ArrayList<Interceptor> interceptorsByChannel = InterceptorFactory.getInterceptorsByChannel(bundleName);
            if (!CollectionUtils.isEmpty(interceptorsByChannel)) {
                interceptors.addAll(interceptorsByChannel);
            }

            // The context from the first call for a key is the one the cached client is built
            // with.
            retrofit = MRNApiRetrofit.getInstance(context, url, interceptors);

            map.put(name, retrofit);
        }

        return retrofit;
    }
}
