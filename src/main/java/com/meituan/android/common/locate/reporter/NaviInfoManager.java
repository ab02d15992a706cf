package com.meituan.android.common.locate.reporter;

import com.meituan.android.common.locate.util.LocationUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the navigation track's points: getUploadJson wraps a batch of points for the track
 * server, requestNetwork sends it.
 */
public class NaviInfoManager {

    private static final String UPLOAD_URL = "https://navi.example/locate/navi/track";

    private final OkHttpClient client;

    public NaviInfoManager(OkHttpClient client) {
        this.client = client;
    }

    /** The upload of a batch of points (format version 1, with the device's uuid); null for no points. */
    public JSONObject getUploadJson(JSONArray points) throws JSONException {
        if (points == null || points.length() == 0) {
            return null;
        }
        JSONObject upload = new JSONObject();
        upload.put("ver", 1);
        upload.put("uuid", LocationUtils.getUuid());
        upload.put("points", points);
        return upload;
    }

    /** Sends the upload; the bytes sent, or an IOException when the server did not take it. */
    public long requestNetwork(String content) throws IOException {
        byte[] body = content.getBytes(StandardCharsets.UTF_8);
        Request request = LocationUtils.addUserInfoInRequestBuilder(new Request.Builder().url(UPLOAD_URL)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body))).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("track upload refused: " + response.code());
            }
        }
        return body.length;
    }
}
