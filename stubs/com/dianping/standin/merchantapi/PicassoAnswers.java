package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the Picasso JS servers: the script query (/mapi/picasso/queryjs.bin, a
 * PicassoCdnDo) and the zip preload check (/mapi/picasso/preloadjs.bin, a zipList), with the zips
 * served from this server. Each answer is worked out from what the client says it holds and the
 * scripts and zips held here: a script the client holds at the same hash (its hashcode, the md5 of
 * its content, which a zip's files.json lists as the file's md5) comes back without its content,
 * a zip the client holds at the same version is not listed. The stand-in cannot sign
 * scripts with the publisher's key, so what it serves carries no SIGN header.
 * Use {@code PicassoAnswers.register(server).putJs(name, version, content)}.
 */
public class PicassoAnswers {

    private static class Js {
        final String version;
        final String content;

        Js(String version, String content) {
            this.version = version;
            this.content = content;
        }
    }

    private static class Zip {
        final String version;
        final String scene;
        final String path;
        final String md5;
        final int size;

        Zip(String version, String scene, String path, String md5, int size) {
            this.version = version;
            this.scene = scene;
            this.path = path;
            this.md5 = md5;
            this.size = size;
        }
    }

    private final Map<String, Js> scripts = new ConcurrentHashMap<>();
    private final Map<String, Zip> zips = new ConcurrentHashMap<>();
    private final Map<String, String[]> groups = new ConcurrentHashMap<>();
    private final MerchantApiServer server;
    private final FileAnswers files;

    private PicassoAnswers(MerchantApiServer server) {
        this.server = server;
        this.files = FileAnswers.register(server);
    }

    public static PicassoAnswers register(MerchantApiServer server) {
        final PicassoAnswers answers = new PicassoAnswers(server);
        server.route("/mapi/picasso/queryjs.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                return answers.query(call.param("picassolist"));
            }
        });
        server.route("/mapi/picasso/preloadjs.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                return answers.preload(call.param("scene"), call.param("projectziplist"));
            }
        });
        return answers;
    }

    /** Holds a script at a version from now on. */
    public PicassoAnswers putJs(String name, String version, String content) {
        scripts.put(name, new Js(version, content));
        return this;
    }

    /** Holds a group of scripts (a page's scripts, asked for by the page's name) from now on. */
    public PicassoAnswers putGroup(String groupName, String... names) {
        groups.put(groupName, names);
        return this;
    }

    /** Holds a project's zip at a version for the comma-separated scenes, served from this server. */
    public PicassoAnswers putZip(String projectName, String version, String scene, byte[] zip) {
        String path = "/picasso/zip/" + projectName + "_" + version + ".zip";
        files.put(path, zip);
        zips.put(projectName, new Zip(version, scene, path, md5(zip), zip.length));
        return this;
    }

    private DPObject query(String picassoList) throws MerchantApiServer.ApiError {
        List<DPObject> js = new ArrayList<>();
        List<DPObject> groupList = new ArrayList<>();
        try {
            JSONArray requests = new JSONArray(picassoList);
            for (int i = 0; i < requests.length(); i++) {
                JSONObject request = requests.getJSONObject(i);
                JSONArray jsList = request.optJSONArray("jslist");
                // a group held here is answered with all its scripts (those the client names keep
                // the version it holds) and its list of names
                String[] group = request.has("group") ? groups.get(request.getString("group")) : null;
                if (group != null) {
                    JSONArray named = new JSONArray();
                    for (String name : group) {
                        JSONObject asked = new JSONObject().put("name", name);
                        for (int j = 0; jsList != null && j < jsList.length(); j++) {
                            if (name.equals(jsList.getJSONObject(j).optString("name"))) {
                                asked = jsList.getJSONObject(j);
                            }
                        }
                        named.put(asked);
                    }
                    jsList = named;
                    groupList.add(new DPObject("PicassoJSGroup").edit()
                            .putString("groupName", request.getString("group"))
                            .putStringArray("jsList", group)
                            .generate());
                }
                for (int j = 0; jsList != null && j < jsList.length(); j++) {
                    JSONObject asked = jsList.getJSONObject(j);
                    String name = asked.getString("name");
                    Js held = scripts.get(name);
                    if (held == null) {
                        continue;
                    }
                    String hash = md5(held.content.getBytes(StandardCharsets.UTF_8));
                    boolean current = hash.equals(asked.optString("version"));
                    js.add(new DPObject("PicassoJS").edit()
                            .putString("name", name)
                            .putString("hashcode", hash)
                            .putString("jsUpdateVersion", held.version)
                            .putString("content", current ? "" : held.content)
                            .generate());
                }
            }
        } catch (JSONException | NullPointerException e) {
            throw new MerchantApiServer.ApiError(400, "错误", "bad picassolist");
        }
        return new DPObject("PicassoCdnDo").edit()
                .putArray("js", js.toArray(new DPObject[0]))
                .putArray("groups", groupList.toArray(new DPObject[0]))
                .putString("delListKey", String.valueOf(scripts.size()))
                .generate();
    }

    private DPObject preload(String scene, String projectZipList) throws MerchantApiServer.ApiError {
        Map<String, String> held = new ConcurrentHashMap<>();
        try {
            JSONArray list = new JSONArray(projectZipList == null ? "[]" : projectZipList);
            for (int i = 0; i < list.length(); i++) {
                JSONObject bundle = list.getJSONObject(i);
                held.put(bundle.getString("name"), bundle.getString("version"));
            }
        } catch (JSONException e) {
            throw new MerchantApiServer.ApiError(400, "错误", "bad projectziplist");
        }
        List<DPObject> zipList = new ArrayList<>();
        for (Map.Entry<String, Zip> e : zips.entrySet()) {
            Zip zip = e.getValue();
            if (zip.version.equals(held.get(e.getKey())) || !hasScene(zip.scene, scene)) {
                continue;
            }
            zipList.add(new DPObject("PicassoZipBundle").edit()
                    .putString("projectName", e.getKey())
                    .putString("version", zip.version)
                    .putString("url", server.baseUrl() + zip.path)
                    .putString("md5", zip.md5)
                    .putString("scene", zip.scene)
                    .putInt("bundleSize", zip.size)
                    .generate());
        }
        return new DPObject("PicassoPreload").edit().putArray("zipList", zipList.toArray(new DPObject[0])).generate();
    }

    private static boolean hasScene(String scenes, String scene) {
        for (String s : scenes.split(",")) {
            if (s.equals(scene)) {
                return true;
            }
        }
        return false;
    }

    public static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
