/*
 * Fetches the list of test environments, and the URL list of one environment, from a fixed base
 * URL; Gson decodes each into a raw Map. Each load builds a fresh Retrofit instance and service,
 * then gives CallExecutor a provider so the call is created and enqueued on a background thread. A
 * successful response with a body is stored in the static envList or envUrlList and then passed to
 * the listener. A failed URL-list request reports its envId, while a failed list request is
 * dropped.
 */
package com.sankuai.meituan.switchtestenv;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.Query;

import java.util.Map;

class DevOnekeySwitchTestEnvRetrofit {

    static {
        com.meituan.android.paladin.b.a("2c99c38ee0046cbb8577c9f42fb2946f");
    }

    interface UrlListListener {
        void onEnvUrlLoaded(Map envUrlList, int envId);

        /**
         * Fires only on a transport failure; an unsuccessful status or an empty body produces no
         * callback at all.
         */
        void onEnvUrlError(int envId);
    }

    interface EnvListListener {
        void onEnvListLoaded(Map envList);
    }

    private static final class RetrofitFactory {

        static Retrofit createRetrofit(String baseUrl) throws NullPointerException {
            return new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .callFactory(UrlConnectionCallFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
    }

    /**
     * The paths are relative to the builder's base URL, and both endpoints return JSON decoded to
     * a raw Map.
     */
    private interface DevOnekeySwitchTestEnvService {


        @GET("api/env/list")
        Call<Map> getDevOnekeySwitchTestEnvList();

        @GET("api/env/get")
        Call<Map> getDevOnekeySwitchTestEnvUrlList(@Query("envId") int envId);
    }

    private static final class EnvUrlCallback implements Callback<Map> {
        final UrlListListener listener;
        final int envId;

        EnvUrlCallback(UrlListListener listener, int envId) {
            this.listener = listener;
            this.envId = envId;
        }

        @Override
        public void onResponse(Call<Map> call, Response<Map> response) {
            if (response != null && response.isSuccessful() && response.body() != null) {
                // The shared static field is written before the listener runs, so it is updated
                // even when the listener is null.
                envUrlList = response.body();
                if (listener != null) {
                    listener.onEnvUrlLoaded(envUrlList, envId);
                }
            }
        }

        @Override
        public void onFailure(Call<Map> call, Throwable t) {
            if (listener != null) {
                listener.onEnvUrlError(envId);
            }
        }
    }

    private static final class EnvListCallback implements Callback<Map> {

        final EnvListListener listener;

        EnvListCallback(EnvListListener listener) {
            this.listener = listener;
        }

        @Override
        public void onResponse(Call<Map> call, Response<Map> response) {
            if (response != null && response.isSuccessful() && response.body() != null) {
                envList = response.body();
                if (listener != null) {
                    listener.onEnvListLoaded(envList);
                }
            }
        }

        /**
         * Failures of the list request are dropped, and the listener never learns of them.
         */
        @Override
        public void onFailure(Call<Map> call, Throwable t) {

        }
    }

    /**
     * These hold the last successful results; each success overwrites them, and failures leave
     * them as they were.
     */
    static Map envList;
    static Map envUrlList;

    /**
     * Returns at once; the result arrives later through the listener.
     */
    static void loadEnvList(EnvListListener listener) {
        Retrofit retrofit = null;
        try {
            retrofit = RetrofitFactory.createRetrofit("http://oneclick.test.example");
        } catch (NullPointerException ex) {
            throw new NullPointerException(ex.getMessage());
        }
        if (retrofit != null) {
            final DevOnekeySwitchTestEnvService service = retrofit.create(DevOnekeySwitchTestEnvService.class);
            // The call is built inside the provider so that it is created on the worker thread.
            CallExecutor.execute2(new CallExecutor.CallProvider<Map>() {
                @Override
                public Call<Map> createCall() {
                    return service.getDevOnekeySwitchTestEnvList();
                }
            }, new EnvListCallback(listener));
        }
    }

    /**
     * envId is final because the anonymous provider captures it.
     */
    static void loadEnvUrlList(final int envId, UrlListListener listener) {
        Retrofit retrofit = null;
        try {
            retrofit = RetrofitFactory.createRetrofit("http://oneclick.test.example");
        } catch (NullPointerException ex) {
            throw new NullPointerException(ex.getMessage());
        }
        if (retrofit != null) {
            final DevOnekeySwitchTestEnvService service = retrofit.create(DevOnekeySwitchTestEnvService.class);
            CallExecutor.execute2(new CallExecutor.CallProvider<Map>() {
                @Override
                public Call<Map> createCall() {
                    return service.getDevOnekeySwitchTestEnvUrlList(envId);
                }
            }, new EnvUrlCallback(listener, envId));
        }
    }
}
