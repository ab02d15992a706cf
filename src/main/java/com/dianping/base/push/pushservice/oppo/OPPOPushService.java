/*
 * Handles messages from the push SDK's PushService. A message's content is parsed as JSON and
 * tagged with push channel 6. It is then dropped if expired or already seen, forwarded as
 * pass-through, or shown as a notification. Each outcome maps to a result code, which
 * sendStatisticsLog reports along with the message's group and message ids.
 */
package com.dianping.base.push.pushservice.oppo;

import android.content.Context;

import com.coloros.mcssdk.PushService;
import com.coloros.mcssdk.e.a;
import com.coloros.mcssdk.e.d;
import com.dianping.base.push.pushservice.Log;
import com.dianping.base.push.pushservice.PushNotificationHelper;
import com.dianping.base.push.pushservice.StatisticsHelper;
import com.dianping.base.push.pushservice.StatisticsProtocol;
import com.dianping.base.push.pushservice.dp.impl3v8.PushProtocol;
import com.dianping.base.push.pushservice.util.TimeUtils;

import org.json.JSONObject;

public class OPPOPushService extends PushService {
    private static final String TAG = "OPPOPushService";
    @Override
    public void processMessage(Context context, a msg) {
        super.processMessage(context, msg);
        String content = msg.a();
        Log.i(TAG, "onMessage called, getContent = " + content);
        JSONObject jMessage = null;
        int result;
        try {
            jMessage = new JSONObject(content);
            String pushMsgId = jMessage.getString("pushmsgid");
            long expired = jMessage.optLong("expired", 0);
            jMessage.put("pushchannel", 6); 
            // check if msg was expired
            if (expired != 0 && expired <= TimeUtils.currentTimeMillis(context)) {
                result = 103;
            } else if (PushNotificationHelper.intance(context).containsMsgId(pushMsgId)) {
                result = 102;
            } else if (jMessage.optInt("passthrough", 0) == 1) {
                PushProtocol.sendPassThroughMsg(context, jMessage);
                PushNotificationHelper.intance(context).setReceivedMsgId(pushMsgId);
                result = 101;
            } else {
                PushNotificationHelper.intance(context).showPushNotification(jMessage);
                result = 101;
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
            // A message without pushmsgid throws after parsing, before pushchannel is put, so the
            // statistics type then falls back to 8.
            result = 100;
        }
        sendStatisticsLog(context, result, jMessage);
    }
    
    private void sendStatisticsLog(Context context, int result, JSONObject jMessage) {
        JSONObject jRawData = new JSONObject();
        // If parsing failed, jMessage is null; the resulting exception is caught here and an empty
        // jRawData is still reported.
        try {
            jRawData.put("groupid", jMessage.optString("groupid", ""));
            jRawData.put("pushmsgid", jMessage.optString("pushmsgid", ""));
            jRawData.put("type", jMessage.optInt("pushchannel", 8));
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
        String logStr = StatisticsProtocol.buildStatsLog(context, result, jRawData);
        StatisticsHelper.instance(context).report(logStr);
    }

    @Override
    public void processMessage(Context context, d msg) {
        // The base handler is given the application context rather than the caller's context.
        super.processMessage(context.getApplicationContext(), msg);
        msg.a();
    }
    
    
}
