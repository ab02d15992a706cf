package com.dianping.standin.merchantapi;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the UI check server of the UI inspector's mark screens (the tool's server,
 * `HttpHelper.host`): a design picture's detail by its id (`/uicheck/pic`, its link carrying a
 * size suffix after '@'), the picture (`/uicheck/img/ID.png`), and a screenshot's upload with its
 * marks (`/uicheck/visualtest`: the picture must be known, the marks given; kept unless sent in
 * mock mode). {@link #register} gives back what it keeps: the design pictures a test puts in and
 * the uploads.
 */
public class UiCheckAnswers {

    /** A design picture: its name, width and PNG bytes. */
    public static class Picture {
        public final String name;
        public final int width;
        public final byte[] png;

        public Picture(String name, int width, byte[] png) {
            this.name = name;
            this.width = width;
            this.png = png;
        }
    }

    /** The design pictures by id, and the uploads kept (each the JSON the tool sent). */
    public static class Store {
        public final Map<Long, Picture> pictures = new ConcurrentHashMap<>();
        public final List<JSONObject> uploads = new CopyOnWriteArrayList<>();
    }

    public static Store register(MerchantApiServer server) {
        final Store store = new Store();
        server.route("/uicheck/pic", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                Long id = idOf(call.param("id"));
                Picture picture = id == null ? null : store.pictures.get(id);
                if (picture == null) {
                    return status(1, "视觉稿不存在", null);
                }
                try {
                    JSONObject data = new JSONObject().put("id", id).put("name", picture.name)
                            .put("img", "http://" + call.header("host") + "/uicheck/img/" + id + ".png@" + picture.width + "w");
                    return status(0, "", data);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        server.route("/uicheck/img/*", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                String file = call.path.substring(call.path.lastIndexOf('/') + 1);
                Picture picture = file.endsWith(".png") ? store.pictures.get(idOf(file.substring(0, file.length() - 4))) : null;
                if (picture == null) {
                    throw new MerchantApiServer.ApiError(404, "", "no such picture");
                }
                return picture.png;
            }
        });
        server.route("/uicheck/visualtest", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                try {
                    JSONObject upload = new JSONObject(new String(call.body, StandardCharsets.UTF_8));
                    if (!store.pictures.containsKey(upload.optLong("id"))) {
                        return status(1, "视觉稿不存在", null);
                    }
                    JSONArray marks = upload.optJSONArray("marks");
                    if (marks == null || marks.length() == 0) {
                        return status(2, "没有标记问题", null);
                    }
                    if (upload.optJSONArray("screenshot") == null) {
                        return status(3, "没有截图", null);
                    }
                    if (!"true".equals(call.param("mock"))) {
                        store.uploads.add(upload);
                    }
                    return status(0, "", new JSONObject().put("issues", marks.length()));
                } catch (JSONException e) {
                    return status(4, "参数错误", null);
                }
            }
        });
        return store;
    }

    private static Long idOf(String text) {
        try {
            return text == null ? null : Long.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static byte[] status(int status, String message, JSONObject data) {
        try {
            JSONObject answer = new JSONObject().put("status", status).put("message", message);
            if (data != null) {
                answer.put("data", data);
            }
            return answer.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
