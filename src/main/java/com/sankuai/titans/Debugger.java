/*
 * Posts debug log events as JSON to a remote service, but only while a debug flag is on. A lazily
 * created singleton keeps the flag and a check timestamp. log asks isEnabled first, then reads ids
 * from AppInfo, picks a host by app id, builds the body and runs the request synchronously,
 * returning null when disabled or on any failure.
 */
package com.sankuai.titans;

import android.util.Log;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Url;

import org.json.JSONObject;

public final class Debugger {

    static {
        com.meituan.android.paladin.b.a("b0eec1f8f12bedb14ef6b61ee77c8a9a");
    }

    private static final String baseUrl = "https://api.example/api/";

    private static final String gatewayUrl = "https://gateway.example/gateway/";

    // Debugging is switched off again once this much time has passed.
    private static final long checkInterval = 4 * 60 * 60 * 1000L;

    private boolean enabled = false;

    private long lastCheckTime = 0L;


    private Debugger() {

    }

    public static Debugger getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public boolean isEnabled() {
        // Example: with checkInterval at 14,400,000 ms, a lastCheckTime of T clears the flag for
        // any call at T plus four hours or later; expiry is applied only when the flag is read.
        if (System.currentTimeMillis() - lastCheckTime >= checkInterval) {
            enabled = false;
        }
        return enabled;
    }

    public Response log(@Level int level, String event, JSONObject payload) {
        if (!isEnabled()) {
            return null;
        }

        AppInfo titans = AppInfo.getInstance();
        String appId = titans.getAppId();
        String deviceId = titans.getDeviceId();
        String appVersion = titans.getAppVersion();

        // Catching Throwable routes JSON errors, a null appId and network failures alike to the
        // null return below.
        try {
            // App ids ending in "0" are sent to the gateway host.
            Retrofit retrofit = RetrofitFactory.create(appId.endsWith("0") ? gatewayUrl : baseUrl);

            JSONObject body = new JSONObject();
            body.put("deviceId", deviceId);
            body.put("level", level);
            body.put("event", event);
            body.put("appId", appId);
            body.put("appVersion", appVersion);
            // A null payload leaves the key absent, since JSONObject.put with null removes the
            // mapping.
            body.put("payload", payload);

            HttpAPI httpAPI = retrofit.create(HttpAPI.class);
            // The relative path resolves against the chosen base host; execute blocks the calling
            // thread until the reply arrives, and its status is not checked here.
            return httpAPI.postLog("debug/log", body).execute();
        } catch (Throwable e) {
            Log.e("Network Error", e.getMessage());
            return null;
        }
    }

    public interface HttpAPI {
        @POST
        Call<Object> postLog(@Url String url, @Body JSONObject params);
    }

    public @interface Level {
    }

    /**
     * Class initialisation creates INSTANCE once, on the first getInstance call.
     */
    private static class InstanceHolder {
        static final Debugger INSTANCE = new Debugger();
    }

}
