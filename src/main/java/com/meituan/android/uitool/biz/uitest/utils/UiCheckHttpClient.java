package com.meituan.android.uitool.biz.uitest.utils;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.meituan.android.uitool.base.net.HttpHelper;
import com.meituan.android.uitool.biz.mark.PxeMarkPicModel;
import com.meituan.android.uitool.biz.mark.PxeMarkUploadModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The mark screens' client of the UI check server (the tool's server, {@link HttpHelper#host}):
 * a design picture's detail by its id, the picture itself, and the upload of a screenshot with its
 * marks. In mock mode (an id typed with the "000" prefix) the server is asked as a rehearsal: it
 * answers, but keeps no upload. Each call runs on a thread of its own and answers on the main thread.
 */
public final class UiCheckHttpClient {

    public interface Callback2<T> {
        void onSuccess(T result);

        void onError(Throwable e);
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static volatile boolean mockMode;

    private UiCheckHttpClient() {
    }

    public static boolean isMockMode() {
        return mockMode;
    }

    public static void setMockMode(boolean mock) {
        mockMode = mock;
    }

    /** The design picture's name, link and id; a status other than 0 is an error. */
    public static void fetchMarkPicDetail(final String picId, final String mis, final Callback2<PxeMarkPicModel> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = HttpHelper.host + "/uicheck/pic?id=" + URLEncoder.encode(picId, "UTF-8")
                            + "&mis=" + URLEncoder.encode(mis, "UTF-8") + "&mock=" + mockMode;
                    PxeMarkPicModel model = new Gson().fromJson(new String(request(url, null), "UTF-8"), PxeMarkPicModel.class);
                    if (model == null || model.status != 0) {
                        throw new IOException(model == null ? "empty answer" : model.message);
                    }
                    succeed(callback, model);
                } catch (Exception e) {
                    fail(callback, e);
                }
            }
        }, "uicheck-pic").start();
    }

    /** Sends the screenshot with its marks; the answer's data on success. */
    public static void uploadVisualTest(final PxeMarkUploadModel model, final Callback2 callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] body = new Gson().toJson(model).getBytes("UTF-8");
                    JsonObject answer = new Gson().fromJson(new String(request(HttpHelper.host + "/uicheck/visualtest?mock=" + mockMode, body), "UTF-8"), JsonObject.class);
                    if (answer == null || !answer.has("status") || answer.get("status").getAsInt() != 0) {
                        throw new IOException(answer != null && answer.has("message") ? answer.get("message").getAsString() : "upload refused");
                    }
                    succeed(callback, answer.get("data"));
                } catch (Exception e) {
                    fail(callback, e);
                }
            }
        }, "uicheck-upload").start();
    }

    /** The bytes at the url, or null when they cannot be had. Blocks: call it off the main thread. */
    public static byte[] downloadBytes(String url) {
        try {
            return request(url, null);
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static void succeed(final Callback2 callback, final Object result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    private static void fail(final Callback2 callback, final Throwable e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(e);
            }
        });
    }

    /** A GET, or a POST of the JSON body when one is given; the answer's bytes, or an IOException for a status other than 200. */
    private static byte[] request(String url, byte[] jsonBody) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (jsonBody != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(jsonBody);
                out.close();
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("status " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
