package com.dianping.standin.merchantapi;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the remote diagnosis (Holmes) server. A QR code points the app's
 * HolmesIntentService at /holmes/task; the service asks for its task at
 * /holmes/task/{build hash}/{device uuid}: the server hands the device the request URLs watched
 * for it ({"enabled": true, "reportUrl", "commands": [{"id", "url"}]}), or {"enabled": false}
 * when nothing is watched for that device. What the app reports arrives at /holmes/report and is
 * kept in order. Use {@code server.<HolmesAnswers>answers(HolmesAnswers.class).watch(uuid, id, url)}.
 */
public class HolmesAnswers {

    /** Device uuid -> (command id -> watched url). */
    private final Map<String, Map<String, String>> watches = new ConcurrentHashMap<>();
    private final List<String> reports = new CopyOnWriteArrayList<>();

    public static HolmesAnswers register(MerchantApiServer server) {
        final HolmesAnswers answers = new HolmesAnswers();
        server.route("/holmes/task/*", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                String rest = call.path.substring("/holmes/task/".length());
                String uuid = rest.substring(rest.lastIndexOf('/') + 1);
                Map<String, String> watched = answers.watches.get(uuid);
                try {
                    JSONObject task = new JSONObject();
                    task.put("enabled", watched != null && !watched.isEmpty());
                    if (watched != null && !watched.isEmpty()) {
                        task.put("reportUrl", "http://" + call.header("host") + "/holmes/report");
                        JSONArray commands = new JSONArray();
                        for (Map.Entry<String, String> e : watched.entrySet()) {
                            commands.put(new JSONObject().put("id", e.getKey()).put("url", e.getValue()));
                        }
                        task.put("commands", commands);
                    }
                    return task.toString().getBytes(StandardCharsets.UTF_8);
                } catch (JSONException e) {
                    throw new MerchantApiServer.ApiError(500, "错误", String.valueOf(e));
                }
            }
        });
        server.route("/holmes/report", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                String report = new String(call.body, StandardCharsets.UTF_8);
                try {
                    int count = new JSONObject(report).getJSONArray("data").length();
                    answers.reports.add(report);
                    return ("{\"received\":" + count + "}").getBytes(StandardCharsets.UTF_8);
                } catch (JSONException e) {
                    throw new MerchantApiServer.ApiError(400, "错误", "not a report: " + e.getMessage());
                }
            }
        });
        return answers;
    }

    /** Has the next task of the device with this uuid watch requests whose URL starts with url, under id. */
    public HolmesAnswers watch(String uuid, String id, String url) {
        Map<String, String> watched = watches.get(uuid);
        if (watched == null) {
            watched = new LinkedHashMap<>();
            watches.put(uuid, watched);
        }
        watched.put(id, url);
        return this;
    }

    /** The reports received so far, each as sent. */
    public List<String> reports() {
        return new ArrayList<>(reports);
    }
}
