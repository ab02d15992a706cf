/*
 * Builds and issues the config GET request through a Retrofit service created once when the class
 * loads. config() first writes the app key, stored uuid and sig, and a timestamp into the caller's
 * query map. It then builds identity headers from the app key and the stored user and device keys.
 * Both maps go to the service call, and the caller gets back the unexecuted Call.
 */
package com.sankuai.meituan.mapsdk.mapcore.config;

import android.content.Context;
import android.support.annotation.NonNull;

import com.meituan.android.paladin.b;
import com.sankuai.meituan.mapsdk.mapcore.network.RetrofitService;
import com.sankuai.meituan.mapsdk.mapcore.preference.MapPreference;
import com.sankuai.meituan.mapsdk.mapcore.utils.AppIdentity;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.HeaderMap;
import com.sankuai.meituan.retrofit2.http.QueryMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Manager for request
 */
public class CommonManager {
    public static final String IDENTITY_CLIENT = "X-Identity-Client";
    public static final String IDENTITY_USER = "X-Identity-User";
    public static final String IDENTITY_DEVICE = "X-Identity-Device";
    public static final String IDENTITY_REQUEST = "X-Identity-Request";

    public static final String KEY = "key";
    public static final String UUID = "uuid";
    public static final String SIG = "sig";
    public static final String TIMESTAMP = "timestamp";

    private static final CommonApi SEARCH_API;

    static {
        b.a("3b70d36f9e913a2eb9426e7825142844");
        // Created once when the class loads and shared by all calls.
        SEARCH_API = RetrofitService.INSTANCE.create(CommonApi.class);
    }

    interface CommonApi {
        @GET("config")
        Call<BaseBean<Config>> config(@QueryMap Map<String, String> param);

        @GET("config")
        Call<BaseBean<Config>> config(@QueryMap Map<String, String> param, @HeaderMap Map<String, String> headers);
    }

    protected CommonManager() {

    }

    /**
     * The params map is changed in place and must be mutable. Entries already under key, uuid, sig
     * or timestamp are overwritten.
     */
    public static Call<BaseBean<Config>> config(@NonNull Context context, @NonNull Map<String, String> params) {
        preInject(context, params);
        Map<String, String> headers = addHeaders(context);
        return SEARCH_API.config(params, headers);
    }

    protected static void preInject(@NonNull Context context, @NonNull Map<String, String> params) {
        MapPreference mapPreference = MapPreference.getInstance(context);
        params.put(KEY, AppIdentity.getKey(context));
        params.put(UUID, mapPreference.getUuid());
        params.put(SIG, mapPreference.getSig());
        // Decimal epoch milliseconds. The request header reads the clock separately, so the two
        // values may differ slightly.
        params.put(TIMESTAMP, String.valueOf(System.currentTimeMillis()));
    }

    protected static Map<String, String> addHeaders(@NonNull Context context) {
        Map<String, String> headers = new HashMap<String, String>();
        MapPreference mapPreference = MapPreference.getInstance(context);
        headers.put(IDENTITY_CLIENT, AppIdentity.getKey(context));
        headers.put(IDENTITY_USER, mapPreference.getIdentityUserKey());
        headers.put(IDENTITY_DEVICE, mapPreference.getIdentityDeviceKey());
        // The same clock written in hex, so 255 ms becomes "ff". A new map is built on each call,
        // so callers never share headers.
        headers.put(IDENTITY_REQUEST, Long.toHexString(System.currentTimeMillis()));
        return headers;
    }
}
