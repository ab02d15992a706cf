/*
 * A short-lived activity that turns a tapped push notification into a launch of its target and
 * then finishes on every path. The intent action picks the route. OPPO_ACTION carries the payload
 * in a "detail" extra, which is wrapped into a dpmtpush URI. NOVA_ACTION carries a ready-made
 * realIntent that is checked and started directly. Any other action reads the intent's data URI.
 * On the URI routes, the "detail" JSON supplies the url to view inside this package and the ids
 * reported in a status-201 statistics log.
 */
package com.dianping.base.push.pushservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.paladin.PaladinResources;

import org.json.JSONObject;

import java.util.Set;

public class HWPushDetailActivity extends Activity{
    private static final String NOVA_ACTION = "com.dianping.dpmtpush.CLICK_NOTIFICATION";
    private static final String OPPO_ACTION = "dpmtpush.action.oppopush";

    static {
        PaladinResources.record("f48bbd5e0afb0a9083ea52e2a14c059e");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent pushIntent = null;
        try {
            Intent intent = getIntent();
            // A null action leads to an exception that the outer catch absorbs, so nothing is
            // launched and the activity just finishes.
            String action = intent.getAction();
            Uri uri = null;

            Log.d(HWPushDetailActivity.class.getSimpleName(), action);

            if (action.equals(OPPO_ACTION)) {
                // 处理 OPPO点透推送时调用：
                Bundle bundle = intent.getExtras();
                // 调试信息，调试阶段可以写代码输出
                this.printBundle(bundle);
                // The payload is decoded with Uri.decode before appendQueryParameter encodes it
                // again, so percent-escapes are not doubled; a missing extra or bundle throws and
                // is caught below.
                String jsonStr = bundle.get("detail").toString();
                uri = new Uri.Builder().scheme("dpmtpush").appendPath("push")
                        .appendQueryParameter("detail", Uri.decode(jsonStr)).build();
            }  else if(action.equals(NOVA_ACTION)) {
                // On this route the notification carries the intent to open; it is reported first
                // and then narrowed before launch.
                Intent realIntent = intent.getParcelableExtra("realIntent");
                if(realIntent != null) {
                    try {
                        // Reports status 201 from the jsonMsg extra, the same code the URI route
                        // uses.
                        sendStatisticsLog(this, 201, intent.getStringExtra("jsonMsg"));
                        // Clearing the selector, setting this package and removing both URI-grant
                        // flags mean the intent resolves only within this app and passes on no
                        // read or write URI permissions.
                        realIntent.setSelector(null);
                        realIntent.setPackage(getPackageName());
                        realIntent.setFlags(realIntent.getFlags()
                                & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                        ActivityInfo targetInfo = realIntent.resolveActivityInfo(getPackageManager(), 0);
                        // Only a resolved, exported activity is started; otherwise the tap is
                        // dropped silently, as is any exception thrown in this block.
                        if (targetInfo != null && targetInfo.exported) {
                            startActivity(realIntent);
                        }
                    } catch (Throwable e) {
                    }
                }
                // This route finishes and returns on its own, so it skips the shared launch code
                // below.
                finish();
                return;
            } else {
                // A null data URI throws on the log line below and is caught, so nothing is
                // launched.
                uri = intent.getData();
            }

            Log.i(HWPushDetailActivity.class.getSimpleName(), uri.toString());

            // Both the wrapped OPPO_ACTION URI and an incoming data URI carry the payload as the
            // "detail" query parameter; an empty value launches nothing and sends no report.
            String jsonStr = uri.getQueryParameter("detail");
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject jPushExtra = null;
                Intent dpIntent = null;
                JSONObject jsonPushContent = new JSONObject();
                try {
                    jPushExtra = new JSONObject(jsonStr);
                    // Unwrapping once accepts both {"detail":{"url":...}} and {"url":...}.
                    if (jPushExtra.has("detail")) {
                        jPushExtra = jPushExtra.getJSONObject("detail");
                    }
                    String urlStr = jPushExtra.getString("url");
                    // The url opens through a VIEW intent restricted to this package.
                    dpIntent = new Intent("android.intent.action.VIEW", Uri.parse(urlStr));
                    dpIntent.setPackage(getPackageName());
                    //need to construct json content including fields: groupid,pushmsgid,type
                    jsonPushContent.put("groupid",jPushExtra.optString("groupid",""));
                    jsonPushContent.put("pushmsgid",jPushExtra.optString("pushmsgid",""));
                    // pushchannel defaults to 4 here, whereas sendStatisticsLog defaults it to 1.
                    jsonPushContent.put("type",jPushExtra.optInt("pushchannel",4));
                } catch (Exception e) {
                    Log.e(HWPushDetailActivity.class.getSimpleName(),e.toString());
                }

                String pushStatsLog = StatisticsProtocol.buildStatsLog(this,201,jsonPushContent);
                StatisticsHelper.instance(getApplicationContext()).report(pushStatsLog);

                pushIntent = dpIntent;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The launch has its own try, so a failing startActivity still reaches finish().
        try {
            if (pushIntent != null) {
                startActivity(pushIntent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Logs each extra at debug level as key, value and the value's class name, or "null".
     */
    private void printBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        Set<String> kes = bundle.keySet();
        for (String k : kes) {
            Object value = bundle.get(k);
            Log.d(HWPushDetailActivity.class.getSimpleName(), String.format("%s %s (%s)", k, String.valueOf(value), value == null ? "null" : value.getClass().getName()));
        }
    }

    /**
     * Builds the same groupid/pushmsgid/type object as the URI route, from jsonMsg, and reports it
     * with the given status; a null or malformed jsonMsg leaves the object empty, but the report
     * is still sent.
     */
    private void sendStatisticsLog(Context context, int status, String jsonMsg) {
        JSONObject jsonPushContent = new JSONObject();
        try {
            JSONObject jPushExtra = new JSONObject(jsonMsg);
            jsonPushContent.put("groupid", jPushExtra.optString("groupid", ""));
            jsonPushContent.put("pushmsgid", jPushExtra.optString("pushmsgid", ""));
            jsonPushContent.put("type", jPushExtra.optInt("pushchannel", 1));
        } catch (Exception e) {
            Log.e(HWPushDetailActivity.class.getSimpleName(), e.toString());
        }

        String pushStatsLog = StatisticsProtocol.buildStatsLog(context.getApplicationContext(), status, jsonPushContent);
        StatisticsHelper.instance(context.getApplicationContext()).report(pushStatsLog);
    }
}
