package com.dianping.standin.merchantapi;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The app update server's version check (/appupdate/check, as com.meituan.android.uptodate asks
 * it), which cannot be had: the answer compares the version the app sends with the newest
 * version the stand-in state holds for the app's name (MerchantApiState.latestAppVersion). None
 * held: no versioninfo.
 */
class AppUpdateAnswers {

    static void register(MerchantApiServer server) {
        server.route("/appupdate/check", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                long version;
                try {
                    version = Long.parseLong(call.param("version"));
                } catch (RuntimeException e) {
                    throw new MerchantApiServer.ApiError(400, "错误", "version is missing");
                }
                MerchantApiState.AppVersion latest = state.latestAppVersion(call.param("appName"));
                JSONObject body = new JSONObject();
                try {
                    if (latest != null) {
                        JSONObject info = new JSONObject();
                        info.put("currentVersion", latest.versionCode);
                        info.put("isUpdated", latest.versionCode > version);
                        info.put("forceupdate", latest.force ? 1 : 0);
                        info.put("changeLog", latest.changeLog);
                        info.put("appurl", latest.url);
                        body.put("versioninfo", info);
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                return body.toString().getBytes(StandardCharsets.UTF_8);
            }
        });
    }
}
