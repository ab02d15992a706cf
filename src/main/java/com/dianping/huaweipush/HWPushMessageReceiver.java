/*
 * Receives push SDK callbacks: it stores registration tokens, parses incoming payloads as JSON,
 * and drops expired or duplicate messages. A fresh message goes either to the pass-through handler
 * or to the message manager. A statistics log is reported for each parsed outcome. Opening a
 * notification launches its URL, if one is present, and reports code 201.
 */
package com.dianping.huaweipush;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dianping.base.push.pushservice.PushMessageManager;
import com.dianping.base.push.pushservice.StatisticsHelper;
import com.dianping.base.push.pushservice.StatisticsProtocol;
import com.dianping.base.push.pushservice.ThirdPartyTokenManager;
import com.dianping.base.push.pushservice.dp.impl3v8.PassThroughHandler;
import com.dianping.base.push.pushservice.util.TimeUtils;
import com.huawei.hms.support.api.push.PushReceiver;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONObject;

public class HWPushMessageReceiver extends PushReceiver {
    static {
        com.meituan.android.paladin.Paladin.record("d9ec7a291925efc0b4bbbb0efe12b35c");
    }

    @Override
    public void onToken(Context context, String token, Bundle bundle) {
        // A null or empty token is ignored, so no empty value is saved over a stored one.
        if (TextUtils.isEmpty(token)) {
            PushLogger.debug("token is null, return");
            return;
        }
        PushLogger.debug("token received");
        // Saved under channel code 4, the same value this receiver writes into the pushchannel
        // field of each message.
        ThirdPartyTokenManager.saveThirdToken(context, 4, token);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] bytes, Bundle bundle) {
        PushLogger.debug("push msg received");
        int retCode = 0;
        JSONObject pushMessage = null;
        try {
            String msg = new String(bytes, "UTF-8");
            PushLogger.debug("msg = " + msg);

            pushMessage = new JSONObject(msg);
            // getString throws when pushmsgid is missing; the catch below then logs it, and
            // nothing is handled or reported.
            String id = pushMessage.getString("pushmsgid");
            long termid = pushMessage.optLong("expired", 0);
            pushMessage.put("pushchannel", 4);

            // A missing or zero expired value means the message never expires; otherwise it is
            // compared with the current time. For example, expired 1000 against a current time of
            // 2000 yields code 103.
            if (termid == 0 || termid > TimeUtils.currentTimeMillis(context)) {
                if (!PushMessageManager.getInstance(context).isDuplicate(id)) {
                    int passThrough = pushMessage.optInt("passthrough", 0);
                    if (passThrough == 1) {
                        PassThroughHandler.handle(context, pushMessage);
                        // Pass-through messages are marked received here after handling, while the
                        // handleMessage path gets no such call in this method.
                        PushMessageManager.getInstance(context).markReceived(id);
                    } else {
                        PushMessageManager.getInstance(context).handleMessage(pushMessage);
                    }
                    retCode = 101;
                } else {
                    retCode = 102;
                }
            } else {
                retCode = 103;
            }

            // Runs for all three outcomes (101 handled, 102 duplicate, 103 expired); a parse
            // failure skips it.
            reportStatistics(context, retCode, pushMessage);
        } catch (UnsupportedEncodingException e) {
            PushLogger.error("onPushMsg", e);
        } catch (Exception e) {
            PushLogger.error("onPushMsg", e);
        }

        // Returns false on every path.
        return false;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle bundle) {
        PushLogger.debug("onEvent");
        if (Event.NOTIFICATION_OPENED.equals(event)) {
            PushLogger.debug("NOTIFICATION_OPENED");
            try {
                // The payload is read as a JSON array whose first element is the message; any
                // parse error is logged, and super.onEvent still runs.
                String notifyMessage = bundle.getString("pushMsg");
                JSONArray jsonArray = new JSONArray(notifyMessage);
                JSONObject msgObj = (JSONObject) jsonArray.get(0);
                String url = msgObj.optString("url");
                if (!TextUtils.isEmpty(url)) {
                    Intent urlIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    // NEW_TASK is needed because the receiver's Context is not an Activity.
                    urlIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(urlIntent);
                }
                // Reported even when the message has no url.
                reportStatistics(context, 201, msgObj);
            } catch (Exception e) {
                PushLogger.error("sendStatisticsLog", e);
            }
        }
        super.onEvent(context, event, bundle);
    }

    /**
     * Missing fields fall back to empty strings, and the type falls back to channel 4, as happens
     * for opened notifications lacking pushchannel.
     */
    private void reportStatistics(Context context, int retCode, JSONObject message) {
        JSONObject paramsObj = new JSONObject();
        try {
            paramsObj.put("groupid", message.optString("groupid", ""));
            paramsObj.put("pushmsgid", message.optString("pushmsgid", ""));
            paramsObj.put("type", message.optInt("pushchannel", 4));
        } catch (Exception e) {
            PushLogger.error("paramsObj", e);
        }
        String statsLog = StatisticsProtocol.buildStatsLog(context, retCode, paramsObj);
        StatisticsHelper.instance(context).report(statsLog);
    }
}
