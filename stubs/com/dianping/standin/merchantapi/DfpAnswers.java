package com.dianping.standin.merchantapi;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the device guard's fingerprint (DFP) server. The app posts
 * {"data": encoded device data, "mtgVersion": guard version} to /v2/dfp/report; the server gives
 * the device an id worked out from its data (the same data, the same id) that stays valid for a
 * week: {"code": 0, "message": "ok", "data": {"dfp": id, "exp": expiry ms}}. A report without
 * data or without a guard version is refused with {"code": 1001 or 1002, "message": why}.
 * Use {@code server.<DfpAnswers>answers(DfpAnswers.class).reports()} to see what was sent.
 */
public class DfpAnswers {

    static final long VALID_MS = 7L * 24 * 3600 * 1000;

    private final List<String> reports = new CopyOnWriteArrayList<>();

    public static DfpAnswers register(MerchantApiServer server) {
        final DfpAnswers answers = new DfpAnswers();
        server.route("/v2/dfp/report", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                String body = new String(call.body, StandardCharsets.UTF_8);
                try {
                    JSONObject report = new JSONObject(body);
                    answers.reports.add(body);
                    String data = report.optString("data");
                    JSONObject answer = new JSONObject();
                    if (data.isEmpty()) {
                        answer.put("code", 1001).put("message", "no device data");
                    } else if (report.optString("mtgVersion").isEmpty()) {
                        answer.put("code", 1002).put("message", "no guard version");
                    } else {
                        answer.put("code", 0).put("message", "ok").put("data", new JSONObject()
                                .put("dfp", idOf(data)).put("exp", System.currentTimeMillis() + VALID_MS));
                    }
                    return answer.toString().getBytes(StandardCharsets.UTF_8);
                } catch (JSONException e) {
                    throw new MerchantApiServer.ApiError(400, "错误", "not a report: " + e.getMessage());
                }
            }
        });
        return answers;
    }

    /** The id the server gives the device that sent this data. */
    public static String idOf(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder id = new StringBuilder("dfp");
            for (int i = 0; i < 12; i++) {
                id.append(String.format("%02x", digest[i] & 0xff));
            }
            return id.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The report bodies received, in order. */
    public List<String> reports() {
        return reports;
    }
}
