/*
 * Runs one HTTP request described by a JSON options object and reports the outcome through an
 * MRNModuleCallback. The URL, query parameters, headers and optional POST body are all built from
 * the options first. The call is then enqueued on one shared OkHttp client. Transport errors are
 * reported as E_NETWORK. A readable response is reshaped into a status/data/headers object. An
 * empty or unparsable body fails with the HTTP code as its error code.
 */
package com.meituan.android.mrn.network;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.mrn.module.utils.MRNModuleCallback;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The MRN HTTP request module: runs a request described as JSON ("baseURL" + "url", "method" GET
 * or POST, "params" as query parameters, "body" as the JSON body of a POST, "headers") and answers
 * {"status", "data", "headers"}, data being the JSON the server sent (or its text when
 * headers.returnFormat is "string").
 */
public class MRNRequestModuleImp {

    /**
     * Content type of every POST body, which is always sent as JSON text.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client for every instance, so all requests share its connection and thread pools.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Context context;

    public MRNRequestModuleImp(Context context) {
        this.context = context;
    }

    public void requestWithoutInterceptor(JSONObject options, final MRNModuleCallback callback) {
        // optString gives "" for a missing key, so without baseURL only url is parsed; a value
        // such as "list" with no scheme makes parse return null and the call ends with E_PARAMS.
        HttpUrl parsed = HttpUrl.parse(options.optString("baseURL") + options.optString("url"));
        if (parsed == null) {
            callback.onFailResult("E_PARAMS", new Throwable("invalid url"), null);
            return;
        }
        HttpUrl.Builder url = parsed.newBuilder();
        JSONObject params = options.optJSONObject("params");
        if (params != null) {
            for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // String.valueOf turns numbers into their text, nested objects into their JSON
                // text and JSONObject.NULL into "null".
                url.addQueryParameter(key, String.valueOf(params.opt(key)));
            }
        }
        Request.Builder request = new Request.Builder().url(url.build());
        JSONObject headers = options.optJSONObject("headers");
        // Decided before the header loop, because returnFormat only steers how the answer is read.
        final boolean asString = headers != null && "string".equalsIgnoreCase(headers.optString("returnFormat"));
        if (headers != null) {
            for (Iterator<String> keys = headers.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // returnFormat is never sent to the server; header() replaces any earlier value
                // under the same name.
                if (!"returnFormat".equals(key)) {
                    request.header(key, headers.optString(key));
                }
            }
        }
        // Any other method, or none, leaves the builder at its default GET, and "body" is then
        // ignored.
        if ("POST".equalsIgnoreCase(options.optString("method"))) {
            JSONObject body = options.optJSONObject("body");
            request.post(RequestBody.create(JSON, body == null ? "{}" : body.toString()));
        }
        // enqueue returns at once; both callbacks below run on OkHttp's dispatcher threads, not
        // the caller's.
        CLIENT.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailResult("E_NETWORK", e, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String text = response.body() != null ? response.body().string() : null;
                    // An empty or missing body counts as failure even on success codes, e.g. a 204
                    // reply fails with code "204".
                    if (TextUtils.isEmpty(text)) {
                        throw new IOException("empty answer, HTTP " + response.code());
                    }
                    JSONObject answer = new JSONObject();
                    answer.put("status", response.code());
                    // nextValue can yield an object, array, string, number or boolean; malformed
                    // JSON can throw and reaches the catch below.
                    answer.put("data", asString ? text : new JSONTokener(text).nextValue());
                    JSONObject answerHeaders = new JSONObject();
                    for (String name : response.headers().names()) {
                        // header(name) gives the last value when a name repeats, so earlier values
                        // are dropped.
                        answerHeaders.put(name, response.header(name));
                    }
                    answer.put("headers", answerHeaders);
                    callback.onSuccessResult(answer);
                } catch (Exception e) {
                    callback.onFailResult(String.valueOf(response.code()), e, null);
                } finally {
                    // Releases the connection on every path, including after a failed parse.
                    response.close();
                }
            }
        });
    }
}
