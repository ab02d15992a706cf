package com.dianping.standin.merchantapi;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the SDK manager (http://sdkmanager.example), the kill switch the app's SDKs ask
 * whether their version may run: {"result":{"code":0}} lets it run; a version the test stopped
 * (the map this registration gives back: "sdkName@sdkVersion" to the message shown) gets code 1
 * and that message. The app's client reaches it through an HTTP proxy, so the request names the
 * whole address.
 */
public class SdkManagerAnswers {

    public static Map<String, String> register(MerchantApiServer server) {
        final Map<String, String> stopped = new ConcurrentHashMap<>();
        MerchantApiServer.Route route = new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                String message = stopped.get(call.param("sdkName") + "@" + call.param("sdkVersion"));
                try {
                    JSONObject result = new JSONObject().put("code", message == null ? 0 : 1);
                    if (message != null) {
                        result.put("message", message);
                    }
                    return new JSONObject().put("result", result).toString().getBytes(StandardCharsets.UTF_8);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        server.route("/sdkmanager/api/sdkinfo", route);
        server.route("http://sdkmanager.example/sdkmanager/api/sdkinfo", route);
        return stopped;
    }
}
