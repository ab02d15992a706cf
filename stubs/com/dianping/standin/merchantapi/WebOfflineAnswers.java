package com.dianping.standin.merchantapi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the web projects' offline rules that a page registers with its service worker
 * (the "script" of registerServiceWorker): GET /titans/sw/PROJECT.json answers a JSON list with
 * one rule a file the project publishes offline (the file under /app/PROJECT/, its query left
 * out). A project that publishes nothing is refused (404). Use
 * {@code server.<WebOfflineAnswers>answers(WebOfflineAnswers.class).publish("peon-m", "index.js")}.
 * <p>
 * Also the offline bundle server: POST /bundles/v2 with {"data":[{scope, group, hash}]} answers
 * {"status":1,"result":[...]} a scope asked about: -1 for a scope with no bundle, 0 when the hash
 * sent is its bundle zip's, else 1 with the archive's url (GET /bundles/files/MD5.zip), its MD5 and
 * the bundle zip's MD5. A bundle is put with {@code bundle(scope, files)}: its zip holds
 * bundle.json (url, noQuery, headers of each file, in order) and the files named 0, 1, ...; the
 * archive holds that zip alone.
 */
public class WebOfflineAnswers {

    private final Map<String, List<String>> projects = new ConcurrentHashMap<>();
    /** Scope to {archive, bundle zip}. */
    private final Map<String, byte[][]> bundles = new ConcurrentHashMap<>();

    public static WebOfflineAnswers register(MerchantApiServer server) {
        final WebOfflineAnswers answers = new WebOfflineAnswers();
        server.route("/titans/sw/*", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                String name = call.path.substring("/titans/sw/".length());
                String project = name.endsWith(".json") ? name.substring(0, name.length() - ".json".length()) : name;
                List<String> files = answers.projects.get(project);
                if (files == null || files.isEmpty()) {
                    throw new MerchantApiServer.ApiError(404, "错误", "no offline project " + project);
                }
                try {
                    JSONArray rules = new JSONArray();
                    for (String file : files) {
                        rules.put(new JSONObject()
                                .put("url", Pattern.quote("/app/" + project + "/" + file) + "$")
                                .put("noQuery", true));
                    }
                    return rules.toString().getBytes(StandardCharsets.UTF_8);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        server.route("/bundles/v2", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                try {
                    JSONArray asked = new JSONObject(new String(call.body, StandardCharsets.UTF_8)).getJSONArray("data");
                    JSONArray result = new JSONArray();
                    for (int i = 0; i < asked.length(); i++) {
                        JSONObject item = asked.getJSONObject(i);
                        String scope = item.optString("scope");
                        JSONObject bundle = new JSONObject().put("scope", scope).put("group", item.optString("group"));
                        byte[][] held = answers.bundles.get(scope);
                        if (held == null) {
                            bundle.put("status", -1);
                        } else if (md5(held[1]).equals(item.optString("hash"))) {
                            bundle.put("status", 0);
                        } else {
                            String archiveMd5 = md5(held[0]);
                            bundle.put("status", 1)
                                    .put("url", "http://" + call.header("host") + "/bundles/files/" + archiveMd5 + ".zip")
                                    .put("hash", archiveMd5)
                                    .put("zip0Hash", md5(held[1]));
                        }
                        result.put(bundle);
                    }
                    return new JSONObject().put("status", 1).put("result", result).toString().getBytes(StandardCharsets.UTF_8);
                } catch (JSONException e) {
                    throw new MerchantApiServer.ApiError(400, "错误", "bad request: " + e.getMessage());
                }
            }
        });
        server.route("/bundles/files/*", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                for (byte[][] held : answers.bundles.values()) {
                    if (call.path.equals("/bundles/files/" + md5(held[0]) + ".zip")) {
                        return held[0].clone();
                    }
                }
                throw new MerchantApiServer.ApiError(404, "错误", "no bundle " + call.path);
            }
        });
        return answers;
    }

    /** The scope's bundle from now on: each file's url (under the scope), Content-Type and text. */
    public WebOfflineAnswers bundle(String scope, String[][] files) throws IOException, JSONException {
        JSONArray info = new JSONArray();
        ByteArrayOutputStream zip0 = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip0)) {
            for (int i = 0; i < files.length; i++) {
                info.put(new JSONObject().put("url", scope + "/" + files[i][0]).put("noQuery", true)
                        .put("headers", new JSONObject().put("Content-Type", files[i][1])));
                out.putNextEntry(new ZipEntry(String.valueOf(i)));
                out.write(files[i][2].getBytes(StandardCharsets.UTF_8));
            }
            out.putNextEntry(new ZipEntry("bundle.json"));
            out.write(info.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream archive = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(archive)) {
            out.putNextEntry(new ZipEntry("zip0"));
            out.write(zip0.toByteArray());
        }
        bundles.put(scope, new byte[][]{archive.toByteArray(), zip0.toByteArray()});
        return this;
    }

    /** The MD5 (hex) of the bytes, as the bundle server names a bundle. */
    public static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The project's files served offline from now on (added to those it had). */
    public WebOfflineAnswers publish(String project, String... files) {
        List<String> list = projects.get(project);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            projects.put(project, list);
        }
        for (String file : files) {
            list.add(file);
        }
        return this;
    }
}
