package com.dianping.standin.merchantapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * MRN's JS error report service ("log" on its report host): the form's content is a JSON array of
 * error reports; each one that names its bundle is kept (reports()), and the answer is a JSON
 * string telling how many were kept. A body that is no array is refused.
 */
public class MRNErrorAnswers {
    private final List<JsonObject> reports = new CopyOnWriteArrayList<>();

    private MRNErrorAnswers(MerchantApiServer server) {
        server.route("/log", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                JsonArray sent;
                try {
                    sent = new JsonParser().parse(call.param("content")).getAsJsonArray();
                } catch (RuntimeException e) {
                    throw new MerchantApiServer.ApiError(400, "错误", "no report list");
                }
                int kept = 0;
                for (JsonElement report : sent) {
                    if (report.isJsonObject() && report.getAsJsonObject().has("bundleName")) {
                        reports.add(report.getAsJsonObject());
                        kept++;
                    }
                }
                return ("\"" + kept + "\"").getBytes(StandardCharsets.UTF_8);
            }
        });
    }

    static MRNErrorAnswers register(MerchantApiServer server) {
        return new MRNErrorAnswers(server);
    }

    /** The reports kept so far, oldest first. */
    public List<JsonObject> reports() {
        return reports;
    }
}
