/*
 * Sends the verification's server calls over HttpURLConnection and turns each answer into listener
 * callbacks. The public calls build a url from host() and their parameters (buildParams adds the
 * shared fields), then post the work to an AsyncExecutor. execute() does the blocking HTTP
 * exchange and captures the status, headers, bytes or exception in an HttpAnswer. That answer
 * becomes a YodaResult, a CaptchaBitmap or a raw body, and every outcome reaches its listener
 * through deliver() on the main looper. requestFragment, uploadFile and sendCallback block on the
 * network themselves, so they must be called off the main thread.
 */
package com.meituan.android.yoda.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dianping.nvnetwork.NvURLConnectionFactory;
import com.google.gson.Gson;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.interfaces.RequestCallback;
import com.meituan.android.yoda.model.StatisticsModel.ErrorReporter;
import com.meituan.android.yoda.plugins.PluginManager;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.AsyncExecutor;
import com.meituan.android.yoda.util.DisplayUtils;
import com.meituan.android.yoda.util.YodaLog;
import com.sankuai.meituan.retrofit2.ResponseBody;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The verification's own network: plain HTTP to the server of the environment in force
 * ({@link PluginManager#getHost()}). Calls run on a background executor; their answers come back
 * on the main thread.
 */
public final class YodaNetworkClient extends YodaNetworkBase {

    private static final String TAG = YodaNetworkClient.class.getSimpleName();
    /**
     * Used for both the connect and the read timeout; the read timeout bounds each wait for data,
     * not the whole call.
     */
    static final int TIMEOUT_MS = 15000;

    private static volatile YodaNetworkClient sInstance;

    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whatever thread
     * finished the HTTP work.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created lazily and replaced when it reports itself unavailable; it is only read or written
     * inside the synchronized ensureExecutor().
     */
    private AsyncExecutor executor;
    private final Gson gson = new Gson();

    private YodaNetworkClient() {
    }

    /**
     * Double-checked locking: the volatile field lets threads that skip the lock see a fully built
     * instance.
     */
    public static YodaNetworkClient getInstance() {
        if (sInstance == null) {
            synchronized (YodaNetworkClient.class) {
                if (sInstance == null) {
                    sInstance = new YodaNetworkClient();
                }
            }
        }
        return sInstance;
    }

    @Override
    public YodaNetworkBase attach(Context context) {
        // Prepares the executor early; every call still goes through ensureExecutor(), so calls
        // work even if attach was never made.
        ensureExecutor();
        return this;
    }

    private synchronized AsyncExecutor ensureExecutor() {
        // An unavailable executor is swapped for a new one, so a call made after it stopped still
        // gets run.
        if (executor == null || executor.isUnavailable()) {
            executor = AsyncExecutor.create();
        }
        return executor;
    }

    // ----- the calls -----

    @Override
    public void getPageData(String requestCode, RequestCallback<YodaResult> listener) {
        // Page data sends only the request code and source; it skips buildParams, so no token,
        // fingerprint or version fields go with it.
        HashMap<String, String> params = new HashMap<>(4);
        params.put("requestCode", requestCode);
        params.put("source", String.valueOf(4));
        post(host() + "v2/ext_api/page_data", requestCode, params, listener);
    }

    @Override
    public void requestInfo(String tag, int type, String action, String requestCode, String token,
                            HashMap<String, String> params, RequestCallback<YodaResult> listener) {
        // The action is a path segment, e.g. action "sms" posts to the host plus
        // "v2/ext_api/sms/info"; buildParams writes the shared fields into the caller's map when
        // one is given.
        post(host() + "v2/ext_api/" + action + "/info", requestCode, buildParams(type, requestCode, token, params), listener);
    }

    @Override
    public void verify(String tag, int type, String action, String requestCode, String token,
                       HashMap<String, String> params, RequestCallback<YodaResult> listener) {
        // Same shape as requestInfo but ending in /verify; the answer only ever reaches onSuccess
        // or onError, with no switch to another step.
        post(host() + "v2/ext_api/" + action + "/verify", requestCode, buildParams(type, requestCode, token, params), listener);
    }

    @Override
    public void verifyWithListener(String tag, int type, String action, String requestCode, String token,
                                   HashMap<String, String> params, FragmentSwitchListener listener) {
        HashMap<String, String> post = buildParams(type, requestCode, token, params);
        // Runs as a task on the executor; its answer goes to a FragmentSwitchListener rather than
        // a RequestCallback, so it can end the verification or move to another type.
        ensureExecutor().post(YodaRequestTask.create(this, host() + "v2/ext_api/" + action + "/verify", type,
                requestCode, "POST", null, post, listener));
    }

    @Override
    public void verifyWithFile(String tag, int type, String action, String requestCode, String token, File file,
                               String mimeType, HashMap<String, String> params, FragmentSwitchListener listener) {
        HashMap<String, String> post = buildParams(type, requestCode, token, params);
        // As verifyWithListener, but the task also carries a file and its MIME type to be sent as
        // multipart.
        ensureExecutor().post(YodaFileRequestTask.create(this, host() + "v2/ext_api/" + action + "/verify", type,
                requestCode, "POST", null, file, mimeType, post, listener));
    }

    @Override
    public void sendPost(String requestCode, String fullUrl, RequestCallback<ResponseBody> responseCallback) {
        // No parameters are added here; the url is posted exactly as given.
        ensureExecutor().post(YodaCallbackTask.create(this, fullUrl, requestCode, responseCallback));
    }

    @Override
    public void getCaptcha(String requestCode, String actionType, RequestCallback<CaptchaBitmap> listener) {
        // Both query values are URL-encoded, so a '&' or '=' in them cannot break the query; a
        // null code or action is sent as empty.
        getBitmap(host() + "v2/captcha?request_code=" + encode(requestCode) + "&action=" + encode(actionType)
                + "&feVersion=" + feVersion, requestCode, listener);
    }

    @Override
    public void getBitmapByUrl(String fullUrl, RequestCallback<CaptchaBitmap> listener) {
        // The listener receives a null request code, since a bare url carries none.
        getBitmap(fullUrl, null, listener);
    }

    // ----- the work, on the executor -----

    private void post(final String url, final String requestCode, final HashMap<String, String> params,
                      final RequestCallback<YodaResult> listener) {
        // The blocking call runs on the executor; only the chosen outcome crosses back to the main
        // thread.
        ensureExecutor().post(new Runnable() {
            @Override
            public void run() {
                final YodaResult result;
                final Error error;
                HttpAnswer answer = execute("POST", url, formBody(params), "application/x-www-form-urlencoded;charset=UTF-8");
                // Transport failures and non-2xx statuses both end in onError, and their body is
                // not parsed.
                if (answer.failure != null || !answer.isSuccess()) {
                    result = null;
                    error = DisplayUtils.errorFrom(answer.failure);
                } else {
                    result = parseYodaResult(answer.text());
                    // An unparseable body gives the default error; status 1 counts as success with
                    // no error; any other status uses the server's error, or the default when it
                    // sent none. E.g. status 0 with an error object reaches onError with that
                    // object.
                    error = result == null || result.status == 1 ? (result == null ? DisplayUtils.defaultError() : null)
                            : (result.error != null ? result.error : DisplayUtils.defaultError());
                }
                // result and error are final and fixed before posting, so the main thread reads
                // values the worker no longer touches.
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        if (error != null) {
                            listener.onError(requestCode, error);
                        } else {
                            listener.onSuccess(requestCode, result);
                        }
                    }
                });
            }
        });
    }

    /**
     * A verify step whose answer decides what comes next: a response code ends the verification,
     * a next verification type switches to it, an error fails it.
     */
    void requestFragment(String url, int type, final String requestCode, String method, String bodyJson,
                         HashMap params, final FragmentSwitchListener listener) {
        byte[] body;
        String contentType;
        // A JSON body, when given, replaces the form parameters entirely and params are then not
        // sent.
        if (bodyJson != null) {
            body = bodyJson.getBytes(StandardCharsets.UTF_8);
            contentType = "application/json;charset=UTF-8";
        } else {
            body = formBody(params);
            contentType = "application/x-www-form-urlencoded;charset=UTF-8";
        }
        // A null or empty method falls back to POST.
        HttpAnswer answer = execute(TextUtils.isEmpty(method) ? "POST" : method, url, body, contentType);
        deliverSwitch(answer, requestCode, listener);
    }

    /** Uploads a file (a face picture, a voice record) with the step's parameters, as multipart. */
    void uploadFile(String url, int type, String requestCode, String method, String bodyJson, File file,
                    String fileVerifyType, HashMap params, FragmentSwitchListener listener) {
        // A random boundary makes it very unlikely to appear inside a parameter value or the file
        // bytes.
        String boundary = "----yoda" + UUID.randomUUID().toString().replace("-", "");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (params != null) {
                for (Object o : params.entrySet()) {
                    Map.Entry entry = (Map.Entry) o;
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
                }
            }
            // The file part comes after all parameter parts; without a MIME type it is sent as
            // application/octet-stream.
            if (file != null) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                        + file.getName() + "\"\r\nContent-Type: "
                        + (TextUtils.isEmpty(fileVerifyType) ? "application/octet-stream" : fileVerifyType)
                        + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                // try-with-resources closes the file even when copying fails, and the IOException
                // then reaches the catch below.
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, out);
                }
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            // The closing delimiter, with two trailing dashes, ends the multipart body; it is
            // written even when there is no file.
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A file that cannot be read ends the step with onError on the main thread, and
            // nothing is sent.
            final Error error = DisplayUtils.errorFrom(e);
            deliver(new Runnable() {
                @Override
                public void run() {
                    listener.onError(requestCode, error);
                }
            });
            return;
        }
        // The whole body is built in memory before the connection opens, so the file's size sets
        // the memory used.
        HttpAnswer answer = execute(TextUtils.isEmpty(method) ? "POST" : method, url, out.toByteArray(),
                "multipart/form-data; boundary=" + boundary);
        deliverSwitch(answer, requestCode, listener);
    }

    /** Posts to the caller's url; its answer goes back as a body when the call went through. */
    void sendCallback(String url, final String requestCode, final RequestCallback listener) {
        // An empty body is posted; what the server needs travels in the url.
        final HttpAnswer answer = execute("POST", url, new byte[0], "application/x-www-form-urlencoded;charset=UTF-8");
        deliver(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                // Only the HTTP outcome decides success here; the body is not parsed but goes back
                // whole as a ResponseBody.
                if (answer.failure == null && answer.isSuccess()) {
                    listener.onSuccess(requestCode, answer.body());
                } else {
                    listener.onError(requestCode, DisplayUtils.errorFrom(answer.failure));
                }
            }
        });
    }

    /**
     * Fetches and decodes the picture on the executor, so the main thread gets a ready Bitmap or
     * the bitmap error.
     */
    private void getBitmap(final String url, final String requestCode, final RequestCallback<CaptchaBitmap> listener) {
        ensureExecutor().post(new Runnable() {
            @Override
            public void run() {
                HttpAnswer answer = execute("GET", url, null, null);
                // A 2xx whose bytes do not decode as a picture is treated like a network failure.
                final CaptchaBitmap captcha = answer.failure == null && answer.isSuccess() ? decodeBitmap(answer) : null;
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        if (captcha != null) {
                            listener.onSuccess(requestCode, captcha);
                        } else {
                            listener.onError(requestCode, DisplayUtils.bitmapError());
                        }
                    }
                });
            }
        });
    }

    /**
     * Picks one of three outcomes on the worker thread and posts only that one: a transport or
     * HTTP failure, a successful answer naming where to go next, or an error.
     */
    private void deliverSwitch(HttpAnswer answer, final String requestCode, final FragmentSwitchListener listener) {
        Runnable outcome;
        // Parsed only for a 2xx answer; otherwise result stays null and the first branch applies.
        YodaResult result = answer.failure == null && answer.isSuccess() ? parseYodaResult(answer.text()) : null;
        if (answer.failure != null || !answer.isSuccess()) {
            final Error error = DisplayUtils.errorFrom(answer.failure);
            outcome = new Runnable() {
                @Override
                public void run() {
                    listener.onError(requestCode, error);
                }
            };
        } else if (result != null && result.status == 1 && result.data != null
                && (result.data.get("response_code") != null || result.data.get("nextVerifyMethodId") != null)) {
            final Object responseCode = result.data.get("response_code");
            final Object next = result.data.get("nextVerifyMethodId");
            outcome = new Runnable() {
                @Override
                public void run() {
                    // response_code wins when both keys are present: the verification ends and the
                    // next type is not used.
                    if (responseCode != null) {
                        listener.onYodaResponse(requestCode, responseCode.toString());
                    } else {
                        // next is non-null here, because the branch needs one of the two keys and
                        // response_code was null; the id reaches DisplayUtils.parseInt as text.
                        listener.onFragmentSwitch(requestCode, DisplayUtils.parseInt(next.toString()), null);
                    }
                }
            };
        } else {
            // Status 1 without either key, or any other status, lands here: the server's error
            // when it sent one, else the default error.
            final Error error = result != null && result.error != null ? result.error : DisplayUtils.defaultError();
            outcome = new Runnable() {
                @Override
                public void run() {
                    listener.onError(requestCode, error);
                }
            };
        }
        deliver(outcome);
    }

    private void deliver(Runnable outcome) {
        // Every listener call goes through here, so listeners run on the main thread.
        mainHandler.post(outcome);
    }

    // ----- HTTP -----

    /** What a call gave: the status, headers and bytes, or the failure that stopped it. */
    static final class HttpAnswer {
        /**
         * Stays 0 when the call failed before a response, which isSuccess() counts as failure.
         */
        int status;
        String contentType;
        /**
         * The raw Picinfo header, read on every call but used only when decoding captcha pictures.
         */
        String picInfo;
        byte[] bytes;
        /**
         * Set when any exception stopped the call; the other fields then hold whatever was read
         * before it.
         */
        Exception failure;

        boolean isSuccess() {
            // Only 2xx counts; any other status, including 3xx and all 4xx and 5xx, is a failure.
            return status >= 200 && status < 300;
        }

        String text() {
            // Decoded as UTF-8 whatever charset the Content-Type names.
            return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
        }

        ResponseBody body() {
            // A missing body becomes an empty one, so contentLength() is 0 instead of failing on
            // null.
            final byte[] data = bytes == null ? new byte[0] : bytes;
            final String type = contentType;
            return new ResponseBody() {
                @Override
                public String contentType() {
                    return type;
                }

                @Override
                public long contentLength() {
                    return data.length;
                }

                @Override
                public InputStream source() {
                    // Each call opens a new stream over the same bytes, so the body can be read
                    // more than once.
                    return new ByteArrayInputStream(data);
                }
            };
        }
    }

    /**
     * Does one blocking HTTP exchange and never throws: any exception is logged and stored as the
     * failure, and the connection is always disconnected.
     */
    HttpAnswer execute(String method, String url, byte[] body, String contentType) {
        HttpAnswer answer = new HttpAnswer();
        HttpURLConnection connection = null;
        try {
            // the app's network mock setting (debug, mock url) applies here as on the NV network
            connection = (HttpURLConnection) NvURLConnectionFactory.openConnection(url);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method);
            // Only a non-null body turns on output; a GET passes null and sends nothing, while an
            // empty array still sends an empty request body.
            if (body != null) {
                connection.setDoOutput(true);
                if (contentType != null) {
                    connection.setRequestProperty("Content-Type", contentType);
                }
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            // getResponseCode() sends the request and waits for the status, so connection errors
            // and timeouts typically surface here.
            answer.status = connection.getResponseCode();
            answer.contentType = connection.getContentType();
            answer.picInfo = connection.getHeaderField("Picinfo");
            // Non-2xx bodies come from the error stream, which can be null when the server sent
            // none; the bytes are kept either way.
            InputStream in = answer.isSuccess() ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    copy(in, bytes);
                    answer.bytes = bytes.toByteArray();
                } finally {
                    // Closed in finally so a failed read still releases the stream before
                    // disconnect().
                    in.close();
                }
            }
        } catch (Exception e) {
            YodaLog.logIfEnabled(TAG, method + " " + url + " failed: " + e);
            answer.failure = e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return answer;
    }

    /**
     * Gives null for a missing or malformed body; a parse failure is reported with the text, and
     * callers treat null as the default error.
     */
    private YodaResult parseYodaResult(String json) {
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, YodaResult.class);
        } catch (Exception e) {
            ErrorReporter.getInstance().report("YodaResult parse failed", this, json);
            return null;
        }
    }

    private static CaptchaBitmap decodeBitmap(HttpAnswer answer) {
        if (answer.bytes == null) {
            return null;
        }
        // Throwable is caught so that an OutOfMemoryError while decoding a large picture yields
        // null instead of ending the worker.
        try {
            Bitmap bitmap = BitmapFactory.decodeByteArray(answer.bytes, 0, answer.bytes.length);
            // decodeByteArray gives null for bytes it cannot read as an image.
            if (bitmap == null) {
                return null;
            }
            CaptchaBitmap captcha = new CaptchaBitmap();
            captcha.bitmap = bitmap;
            captcha.picInfo = DisplayUtils.parsePicInfo(answer.picInfo);
            captcha.title = titleOf(captcha.picInfo);
            return captcha;
        } catch (Throwable tr) {
            return null;
        }
    }

    /** The title in the picture info: its "title" when it is JSON, else the text itself. */
    static String titleOf(String picInfo) {
        // Empty info gives null. E.g. {"title":"Tap the cat"} gives "Tap the cat", a JSON object
        // without title gives null, and plain text comes back unchanged.
        if (TextUtils.isEmpty(picInfo)) {
            return null;
        }
        try {
            return new JSONObject(picInfo).optString("title", null);
        } catch (Exception e) {
            return picInfo;
        }
    }

    static byte[] formBody(Map<?, ?> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<?, ?> entry : params.entrySet()) {
                // Entries with a null key or value are left out rather than sent empty. E.g. {a=1,
                // b=null, c=x y} gives "a=1&c=x+y", in the map's order.
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(encode(String.valueOf(entry.getKey()))).append('=').append(encode(String.valueOf(entry.getValue())));
            }
        }
        // A null or empty map gives an empty array, never null, so execute still opens output for
        // it.
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String encode(String s) {
        try {
            // Null becomes the empty string; the catch only covers the checked exception, which
            // UTF-8 never raises since every Java platform supports it.
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 4 KB chunks until the end of the stream; neither stream is closed here.
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private static String host() {
        // Read on each call, so a change of environment or hook takes effect on the next request.
        return PluginManager.getInstance().getHost();
    }
}
