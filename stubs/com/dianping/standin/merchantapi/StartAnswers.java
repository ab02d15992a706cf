package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

/**
 * The merchant API stand-in's answers for the app's start: its configuration (a JSON text), the
 * device id (DPID) of the device that asks, and the union id.
 */
class StartAnswers {

    static void register(MerchantApiServer server) {
        server.route("/mapi/appconfig.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                return state.appConfig.toString();
            }
        });
        server.route("/getdpid.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                String key = call.param("uuid") != null ? call.param("uuid") : call.param("androidid");
                return new DPObject("DPID").edit().putString("DPID", state.deviceId(key)).generate();
            }
        });
        server.route("/mapi/framework/getunionid.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                String unionid = call.param("unionid");
                return unionid != null && !unionid.isEmpty() ? unionid : state.deviceId(call.param("deviceinfo"));
            }
        });
    }
}
