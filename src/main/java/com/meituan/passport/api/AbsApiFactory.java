package com.meituan.passport.api;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.meituan.android.singleton.ContextHolder;
import com.meituan.passport.converter.JsonConverterFactory;
import com.meituan.passport.converter.RxApiProxyFactory;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import com.sankuai.meituan.retrofit2.callfactory.nvnetwork.NVNetworkCallFactory;

/**
 * Makes one passport API client: a Retrofit on the app's network service (which follows the app's
 * network mock setting), with passport's JSON converter and Rx calls whose errors pass through
 * RxApiProxyFactory, at the base URL the concrete factory gives for the environment.
 */
public abstract class AbsApiFactory<T> {

    /** The production environment; nothing in the app switches passport to a test one. */
    private static final int ENVIRONMENT_MODE = 0;

    private volatile T api;

    protected abstract Class<T> getApiClass();

    protected abstract String getBaseUrl(int environmentMode);

    public T create() {
        if (api == null) {
            synchronized (this) {
                if (api == null) {
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(getBaseUrl(ENVIRONMENT_MODE))
                            .callFactory(NVNetworkCallFactory.create(new NVDefaultNetworkService.Builder(
                                    ContextHolder.getContext()).enableMock(true).build()))
                            .addConverterFactory(JsonConverterFactory.createDefault())
                            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                            .build();
                    api = RxApiProxyFactory.of(retrofit).create(getApiClass());
                }
            }
        }
        return api;
    }
}
