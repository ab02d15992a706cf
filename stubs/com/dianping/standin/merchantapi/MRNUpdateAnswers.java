package com.dianping.standin.merchantapi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the MRN bundle update server (appupdate/mrn/checkUpdateV3), which cannot be had:
 * it holds the newest published version of each bundle (with its archive url and md5s, the
 * archive served by FileAnswers) and answers each bundle the app names (query bundleNames) or
 * holds (the request's bundles: id, version; also when bundleNames is empty) whose published version is newer than the one the
 * app holds, and lists for deletion each withdrawn version the app holds. Use
 * {@code server.answers(MRNUpdateAnswers.class).publish(...)} (or {@code withdraw(...)}).
 */
public class MRNUpdateAnswers {

    private final Map<String, JSONObject> published = new ConcurrentHashMap<>();
    /** Withdrawn versions, as name + "@" + version: listed for deletion to an app that holds them. */
    private final Set<String> withdrawn = ConcurrentHashMap.newKeySet();

    private MRNUpdateAnswers(MerchantApiServer server) {
        server.route("/appupdate/mrn/checkUpdateV3", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                try {
                    return answerFor(call).toString().getBytes(StandardCharsets.UTF_8);
                } catch (JSONException e) {
                    throw new MerchantApiServer.ApiError(400, "错误", "bad request: " + e.getMessage());
                }
            }
        });
    }

    public static MRNUpdateAnswers register(MerchantApiServer server) {
        return new MRNUpdateAnswers(server);
    }

    /** Publishes a version of a bundle: its whole archive (zip0zip9) at url, and both md5s. */
    public MRNUpdateAnswers publish(String name, String version, String zip0zip9Url, String md5Zip0Zip9, String md5Zip0) {
        JSONObject bundle = new JSONObject();
        try {
            bundle.put("bundleName", name);
            bundle.put("bundleVersion", version);
            bundle.put("zip0zip9Url", zip0zip9Url);
            bundle.put("md5Zip0Zip9", md5Zip0Zip9);
            bundle.put("md5Zip0", md5Zip0);
            bundle.put("meta", new JSONArray());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        published.put(name, bundle);
        return this;
    }

    /** Withdraws a version of a bundle: an app that holds it is told to delete it. */
    public MRNUpdateAnswers withdraw(String name, String version) {
        withdrawn.add(name + "@" + version);
        return this;
    }

    private JSONObject answerFor(MerchantApiServer.Call call) throws JSONException {
        Map<String, String> held = new HashMap<>();
        JSONObject request = new JSONObject(new String(call.body, StandardCharsets.UTF_8));
        JSONArray bundles = request.optJSONArray("bundles");
        for (int i = 0; bundles != null && i < bundles.length(); i++) {
            JSONObject bundle = bundles.getJSONObject(i);
            held.put(bundle.getString("id"), bundle.optString("version"));
        }
        String named = call.param("bundleNames");
        JSONArray answer = new JSONArray();
        for (JSONObject bundle : published.values()) {
            String name = bundle.getString("bundleName");
            boolean asked = named != null && !named.isEmpty() ? named.equals(name) : held.containsKey(name);
            if (asked && compare(bundle.getString("bundleVersion"), held.get(name)) > 0) {
                answer.put(bundle);
            }
        }
        JSONArray toDelete = new JSONArray();
        for (Map.Entry<String, String> bundle : held.entrySet()) {
            if (withdrawn.contains(bundle.getKey() + "@" + bundle.getValue())) {
                toDelete.put(new JSONObject().put("id", bundle.getKey()).put("version", bundle.getValue()));
            }
        }
        JSONObject body = new JSONObject();
        body.put("bundles", answer);
        body.put("bundlesToDel", toDelete);
        JSONObject response = new JSONObject();
        response.put("code", 0);
        response.put("message", "");
        response.put("body", body);
        return response;
    }

    /** Dotted versions compared part by part as numbers; none held is older than any. */
    private static int compare(String a, String b) {
        if (b == null) {
            return 1;
        }
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            long l = i < left.length ? Long.parseLong(left[i]) : 0;
            long r = i < right.length ? Long.parseLong(right[i]) : 0;
            if (l != r) {
                return l < r ? -1 : 1;
            }
        }
        return 0;
    }
}
