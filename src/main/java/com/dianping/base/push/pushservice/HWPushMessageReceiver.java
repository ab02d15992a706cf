/*
 * Handles events from the Huawei push agent. onToken binds a new token through
 * ThirdPartyTokenManager when it differs from the one stored under "hwPushToken". onPushMsg
 * decodes the payload as UTF-8 JSON and skips it if expired or if PushNotificationHelper reports
 * its id as already held. Otherwise it hands pass-through messages to PushProtocol, shows a
 * notification for the rest, and reports a status code. onEvent opens a tapped notification's url
 * and reports code 201. Every report goes through sendStatisticsLog, which copies groupid,
 * pushmsgid and channel into a small JSON for StatisticsHelper.
 */
package com.dianping.base.push.pushservice;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dianping.base.push.pushservice.dp.impl3v8.PushProtocol;
import com.dianping.base.push.pushservice.util.TimeUtils;
import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONObject;

public class HWPushMessageReceiver extends PushEventReceiver {
    private static final String TAG;

    static {
        TAG = HWPushMessageReceiver.class.getSimpleName();
    }

    public static final int NOTIFY_TYPE_PASS_THROUGH = 1;

    @Override
    public void onToken(Context context, String token, Bundle bundle) {
        if (TextUtils.isEmpty(token)) {
            Log.i(TAG, "token is null, return");
            return;
        }

        Log.i(TAG, "token received: " + token);
        // An unchanged token returns here before any bind, so the same token is not bound twice.
        if (getHWPushToken(context).equals(token)) {
            Log.i(TAG, "token == local token");
            return;
        }

        // An empty app push token only triggers a pv4 report with code -901 through Push.monitor
        // when that is set; the Huawei token is still bound afterwards.
        if (TextUtils.isEmpty(Push.getToken(context))) {
            Log.i(TAG, "dppush token is null");
            if (Push.monitor != null) {
                Push.monitor.pv4(0L, "pushbind", 0, 0, -901, 0, 0, 0, null, null);
            }
        }

        try {
            // 4 is the same channel value written as "pushchannel" into each received message.
            ThirdPartyTokenManager.instance(context).bindToken(4, token);
        } catch (Exception e) {
            Log.e(TAG, e.getStackTrace().toString());
        }
    }

    @Override
    public boolean onPushMsg(Context context, byte[] bytes, Bundle bundle) {
        Log.i(TAG, "push msg received");
        // Stays -1 only if parsing throws, and then no report is sent, because sendStatisticsLog
        // runs inside the try.
        int status = -1;
        try {
            String msg = new String(bytes, "UTF-8");
            Log.i(TAG, "msg = " + msg);
            JSONObject json = new JSONObject(msg);
            // getString throws when "pushmsgid" is missing, so such a message is only logged and
            // never reported.
            String pushMsgId = json.getString("pushmsgid");
            long expired = json.optLong("expired", 0);
            json.put("pushchannel", 4);

            // expired 0, which is also the value when the key is absent, means no expiry. For
            // example, expired 1000 with a current time of 2000 gives status 103.
            if (expired == 0 || expired > TimeUtils.currentTimeMillis(context)) {
                if(PushNotificationHelper.intance(context).containsMsgId(pushMsgId)) {
                    status = 102;
                } else {
                    // Only the pass-through branch records the message id in this method.
                    if(json.optInt("passthrough", 0) == NOTIFY_TYPE_PASS_THROUGH) {
                        PushProtocol.sendPassThroughMsg(context, json);
                        //save msgId
                        PushNotificationHelper.intance(context).setReceivedMsgId(pushMsgId);
                    } else {
                        PushNotificationHelper.intance(context).showPushNotification(json);
                    }

                    status = 101;
                }
            } else {
                status = 103;
            }

            sendStatisticsLog(context, status, json);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.toString());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        // Returns false on every path, after success or a caught exception.
        return false;
    }

    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle bundle) {
        Log.i(TAG, "onEvent");
        if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event)) {
            Log.i(TAG, "NOTIFICATION_OPENED");
            try {
                // Expects "pushMsg" to hold a JSON array whose first element is an object; a
                // missing or malformed value throws and is only logged.
                JSONArray jsonArray = new JSONArray(bundle.getString("pushMsg"));
                JSONObject json = (JSONObject)jsonArray.get(0);
                String url = json.optString("url");
                if (!TextUtils.isEmpty(url)) {
                    // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
                    // non-activity context such as the one given to a receiver.
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }

                sendStatisticsLog(context, 201, json);
            } catch (Exception e) {
                Log.e(TAG, "onNotificationMessageClicked, enter catch");
                e.printStackTrace();
            }
        }
        // Every event reaches the superclass after this handling, whether or not it was a
        // notification opening.
        super.onEvent(context, event, bundle);
    }

    private void sendStatisticsLog(Context context, int code, JSONObject json) {
        JSONObject extraJson = new JSONObject();
        try {
            extraJson.put("groupid", json.optString("groupid", ""));
            extraJson.put("pushmsgid", json.optString("pushmsgid", ""));
            // Defaults to 4 when "pushchannel" is absent, as for clicked notifications whose JSON
            // comes from the bundle instead of onPushMsg.
            extraJson.put("type", json.optInt("pushchannel", 4));
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

        String statLog = StatisticsProtocol.buildStatsLog(context, code, extraJson);
        StatisticsHelper.instance(context).report(statLog);
    }

    /**
     * Gives "" when no token has been stored yet.
     */
    public String getHWPushToken(Context context) {
        try {
            return ProcessSafePreferences.getDefault(context).getString("hwPushToken", "");
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
}
