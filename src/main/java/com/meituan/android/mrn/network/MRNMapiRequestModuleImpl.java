/*
 * Turns a JSON description of a request into a mapi GET or POST, sends it through the
 * application's mapi service, and answers on the MRNModuleCallback. Invalid input, meaning no url
 * or a method other than GET or POST, fails with E_PARAMS before anything is sent. Otherwise the
 * answer's text is parsed as JSON and wrapped as {"data": value}. An empty or unparsable answer,
 * or a failed request, fails with the status code as text.
 */
package com.meituan.android.mrn.network;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.meituan.android.mrn.module.utils.MRNModuleCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The MRN mapi request module: runs a request described as JSON ("url", "method" GET or POST,
 * "params", "headers", "cacheType") on the app's mapi service and answers {"data": ...}, the JSON
 * the server sent (as the "data" text of its answer object, or as a plain text answer).
 */
public class MRNMapiRequestModuleImpl {

    private final Context context;

    public MRNMapiRequestModuleImpl(Context context) {
        this.context = context;
    }

    /** No request-module interceptors are registered in this build, so this sends as is. */
    public void request(JSONObject options, MRNModuleCallback callback) {
        requestWithoutInterceptor(options, callback);
    }

    public void requestWithoutInterceptor(JSONObject options, final MRNModuleCallback callback) {
        String url = options.optString("url");
        // The method defaults to GET and is compared ignoring case, so "post" is a POST and "PUT"
        // is rejected below.
        String method = options.optString("method", "GET");
        if (TextUtils.isEmpty(url)) {
            // An absent or empty url fails here, before the mapi request is built, and nothing is
            // sent.
            callback.onFailResult("E_PARAMS", new Throwable("url should not be empty"), null);
            return;
        }
        JSONObject params = options.optJSONObject("params");
        MApiRequest request;
        if ("GET".equalsIgnoreCase(method)) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            if (params != null) {
                for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Each param is appended as a query parameter with its value turned into text;
                    // {"id":3,"page":1} on "list.bin" gives "list.bin?id=3&page=1", in the order
                    // the JSONObject yields its keys.
                    builder.appendQueryParameter(key, String.valueOf(params.opt(key)));
                }
            }
            // A missing cacheType or 0 disables caching; any other number uses the normal cache.
            request = BasicMApiRequest.mapiGet(builder.toString(),
                    options.optInt("cacheType", 0) == 0 ? CacheType.DISABLED : CacheType.NORMAL);
        } else if ("POST".equalsIgnoreCase(method)) {
            // The form is a flat list of alternating keys and values, so {"id":3} becomes
            // ["id","3"].
            List<String> form = new ArrayList<>();
            if (params != null) {
                for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    form.add(key);
                    form.add(String.valueOf(params.opt(key)));
                }
            }
            request = BasicMApiRequest.mapiPost(url, form.toArray(new String[0]));
        } else {
            callback.onFailResult("E_PARAMS", new Throwable("unsupported method " + method), null);
            return;
        }
        // Headers apply to GET and POST alike; each value is sent as its text form, and an empty
        // object adds none.
        JSONObject headers = options.optJSONObject("headers");
        if (headers != null && headers.length() > 0) {
            List<NameValuePair> pairs = new ArrayList<>();
            for (Iterator<String> keys = headers.keys(); keys.hasNext(); ) {
                String key = keys.next();
                pairs.add(new BasicNameValuePair(key, String.valueOf(headers.opt(key))));
            }
            request.addHeaders(pairs);
        }
        MApiService service = DPApplication.instance().mapiService();
        service.exec(request, new RequestHandler<MApiRequest, MApiResponse>() {
            @Override
            public void onRequestFinish(MApiRequest req, MApiResponse response) {
                Object result = response.result();
                // Only a DPObject's "data" string or a plain string answer is read; any other
                // result leaves data null and so fails below.
                String data = result instanceof DPObject ? ((DPObject) result).getString("data")
                        : result instanceof String ? (String) result : null;
                try {
                    if (TextUtils.isEmpty(data)) {
                        throw new IllegalStateException("empty answer");
                    }
                    JSONObject answer = new JSONObject();
                    // nextValue parses the text as any JSON value, so the text {"a":1} gives
                    // {"data":{"a":1}} and the text 5 gives {"data":5}.
                    answer.put("data", new JSONTokener(data).nextValue());
                    callback.onSuccessResult(answer);
                } catch (Exception e) {
                    // An empty answer, a parse error or a failed put all fail with the response's
                    // status code, as text, as the error code and with the exception as the cause.
                    callback.onFailResult(String.valueOf(response.statusCode()), e, null);
                }
            }

            @Override
            public void onRequestFailed(MApiRequest req, MApiResponse response) {
                // With no response the code is "-1" and the message "request failed"; with one,
                // its message content is used when present.
                String message = response != null && response.message() != null ? response.message().content : "request failed";
                callback.onFailResult(String.valueOf(response != null ? response.statusCode() : -1),
                        new Throwable(message), null);
            }
        });
    }
}
