package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * The merchant API stand-in's answer to modulesconfig.bin (the page module layout, "eunomia"): the
 * channels the server holds, each a JSON array of rows of module names, as KV key/value pairs.
 * Register it with {@code ModulesConfigAnswers.register(server)}, which gives the server's channels.
 */
public class ModulesConfigAnswers {

    public static Map<String, String> register(MerchantApiServer server) {
        final Map<String, String> channels = new ConcurrentSkipListMap<>();
        MerchantApiServer.Route route = new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                List<DPObject> configs = new ArrayList<>();
                for (Map.Entry<String, String> e : channels.entrySet()) {
                    configs.add(new DPObject("KV").edit()
                            .putString("Key", e.getKey())
                            .putString("Value", e.getValue())
                            .generate());
                }
                return new DPObject("ModulesConfig").edit()
                        .putArray("Configs", configs.toArray(new DPObject[0]))
                        .generate();
            }
        };
        server.route("/framework/modulesconfig.bin", route);
        server.route("/mapi/framework/modulesconfig.bin", route);
        return channels;
    }
}
