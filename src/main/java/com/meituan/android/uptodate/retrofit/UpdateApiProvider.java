/*
 * Builds the UpdateApi once and gives the same instance to every later caller. Its requests go
 * through a network service built from the application context, and its answers are turned into
 * objects by the shared converter factory.
 */
package com.meituan.android.uptodate.retrofit;

import android.content.Context;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.callfactory.nvnetwork.NVNetworkCallFactory;

/**
 * The update server's api, sent over the app's network; made once.
 */
public class UpdateApiProvider {

    private static UpdateApi api;

    public static UpdateApi getApi(Context context) {
        // Checked both outside and inside the lock, so that callers arriving together build only
        // one api; once it exists, a later context is not used.
        if (api == null) {
            synchronized (UpdateApiProvider.class) {
                if (api == null) {
                    api = new Retrofit.Builder()
                            .baseUrl(com.meituan.android.uptodate.UpdateManager.CHECK_URL)
                            .callFactory(NVNetworkCallFactory.create(
                                    new NVDefaultNetworkService.Builder(context.getApplicationContext()).build()))
                            .addConverterFactory(RetrofitConverters.getConverterFactory())
                            .build()
                            .create(UpdateApi.class);
                }
            }
        }
        return api;
    }
}
