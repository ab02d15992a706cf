/*
 * Handles intents from a scanned QR code. It reads a JSON payload, appends the value of
 * getRobustApkHash and the device UUID to its url as path segments, fetches the result, and passes
 * the response to CommandManager.parse when it carries "enabled": true. Each failure path reports
 * the offending text plus any exception message through Reporter.reportText with code "-1". The
 * HTTP call is enqueued, so its callbacks run on OkHttp threads after onHandleIntent has returned.
 */
package com.meituan.android.common.holmes.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meituan.android.common.holmes.CommandManager;
import com.meituan.android.common.holmes.Holmes;
import com.meituan.android.common.holmes.Reporter;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.uuid.GetUUID;
import com.dianping.util.ServiceForegroundHelper2;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class HolmesIntentService extends IntentService {

    static {
        PaladinResources.register("706d3fff673460d2f1de00b7f4b85c0a");
    }


    /**
     * Value of the EXTRA_FROM extra that marks a QR-code request; any other value is ignored.
     */
    public static final int FROM_QR = 1;
    public static final String EXTRA_FROM = "from";

    private static String TAG = "HolmesIntentService";

    public HolmesIntentService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ServiceForegroundHelper2.promoteToForeground(this);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }

        // The -1 default means an intent without the extra is ignored silently.
        if (intent.getIntExtra(EXTRA_FROM, -1) == FROM_QR) {//QR
            String data = intent.getStringExtra("data");
            try {
                JSONObject object = new JSONObject(data);
                String url = object.optString("url");
                if (!TextUtils.isEmpty(url)) {
                    fetchData(Uri.parse(url).buildUpon()
                            .appendPath(Holmes.getRobustApkHash())
                            .appendPath(GetUUID.getInstance().getUUID(getApplicationContext()))
                            .build()
                            .toString());
                } else {
                    // A payload without a url reports the raw data string itself.
                    reportErrorMsg(data, null);
                }
            } catch (JSONException e) {
                reportErrorMsg(data, e);
            }
        }

    }

    private void fetchData(final String url) {
        if (TextUtils.isEmpty(url)){
            return;
        }
        // A fresh client is built for each fetch.
        OkHttpClient client = new OkHttpClient();
        Request.Builder builder = new Request.Builder().url(url);
        Request request = builder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e1) {
                reportErrorMsg(url, e1);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response != null && response.body() != null) {
                    // string() reads the whole body into memory; an IOException from it leaves
                    // onResponse without any report.
                    String res = response.body().string();
                    try {
                        JSONObject object = new JSONObject(res);
                        // Only a body with "enabled": true reaches CommandManager; a missing or
                        // false field reports the whole body.
                        if (object.optBoolean("enabled")) {
                            CommandManager.parse(res);
                        } else {
                            reportErrorMsg(res, null);
                        }
                    } catch (JSONException e) {
                        reportErrorMsg(res, e);
                    }

                } else {
                    reportErrorMsg("response or response body is null", null);
                }
            }
        });
    }

    /**
     * Despite the parameter name, this also receives raw QR data and response bodies. Example:
     * "abc" with an exception whose message is "timeout" reports "abc-timeout"; with no exception,
     * just "abc".
     */
    private void reportErrorMsg(String url, Exception e1) {
        StringBuilder builder = new StringBuilder();
        builder.append(url);
        if (e1 != null) {
            builder.append("-").append(e1.getMessage());
        }
        Reporter.reportText("-1", builder.toString());
    }


}
