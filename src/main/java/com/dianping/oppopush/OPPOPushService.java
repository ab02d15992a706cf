/*
 * Handles pass-through messages from the push SDK's service. It parses the JSON content, tags it
 * with channel 8, drops expired or already-seen ids, and hands the rest to PassThroughHandler or
 * PushMessageManager. Every call, failures included, ends with one statistics report whose status
 * records the outcome: 100 failure, 101 handled, 102 duplicate, 103 expired.
 */
package com.dianping.oppopush;

import android.content.Context;

import com.dianping.base.push.pushservice.PushMessageManager;
import com.dianping.base.push.pushservice.StatisticsHelper;
import com.dianping.base.push.pushservice.StatisticsProtocol;
import com.dianping.base.push.pushservice.dp.impl3v8.PassThroughHandler;
import com.dianping.base.push.pushservice.util.TimeUtils;
import com.heytap.mcssdk.PushService;
import com.heytap.mcssdk.mode.e;
import com.meituan.android.paladin.PaladinResources;

import org.json.JSONObject;

/**
 * {@link com.heytap.mcssdk.PushService} #
 * <p>
 * 重写 onMessage
 */

public class OPPOPushService extends PushService {

    static {
        PaladinResources.register("694354f5bc235ba997a97b379b7c7df2");
    }

    /**
     * 接收处理透传消息
     *
     * @param context
     * @param message
     */
    @Override
    public void a(Context context, com.heytap.mcssdk.mode.a message) {
        // The superclass handling runs first, before any parsing.
        super.a(context, message);

        String content = message.a();
        OppoPush.log("onMessage called, getContent = " + content);

        JSONObject jsonObject = null;
        int status;
        try {
            jsonObject = new JSONObject(content);
            // getString throws when pushmsgid is absent, which leads to status 100; a missing
            // expired becomes 0, meaning no expiry.
            String pushid = jsonObject.getString("pushmsgid");
            long expired = jsonObject.optLong("expired", 0);
            // Channel 8 matches OppoPush.getChannel(). It is set before dispatch so the
            // handlers and the report both see it.
            jsonObject.put("pushchannel", 8);
            int pushType = jsonObject.optInt("passthrough", 0);

            // Expiry is checked before duplication, e.g. expired 1000 at current time 2000 gives
            // 103 even for an unseen id.
            if (expired != 0 && expired <= TimeUtils.currentTimeMillis(context)) {
                status = 103;
            } else if (PushMessageManager.getInstance(context).isDuplicate(pushid)) {
                status = 102;
            } else {
                // For type 1 the id is marked received right after PassThroughHandler; any other
                // value goes to handleMessage alone.
                if (pushType == 1) {
                    PassThroughHandler.handle(context, jsonObject);
                    PushMessageManager.getInstance(context).markReceived(pushid);
                } else {
                    PushMessageManager.getInstance(context).handleMessage(jsonObject);
                }
                status = 101;
            }
        } catch (Exception exception) {
            OppoPush.log(exception.toString());
            status = 100;
        }

        reportPushResult(context, status, jsonObject);
    }

    /**
     * When content failed to parse, jsonObject is null, so the first optString throws; that is
     * logged and the report still goes out with an empty pushInfo.
     */
    private void reportPushResult(Context context, int status, JSONObject jsonObject) {
        JSONObject pushInfo = new JSONObject();
        try {
            pushInfo.put("groupid", jsonObject.optString("groupid", ""));
            pushInfo.put("pushmsgid", jsonObject.optString("pushmsgid", ""));
            pushInfo.put("type", jsonObject.optInt("pushchannel", 8));
        } catch (Exception exception) {
            OppoPush.loge("sendStatisticsLog", exception);
        }
        String pushResult = StatisticsProtocol.buildStatsLog(context, status, pushInfo);
        StatisticsHelper.instance(context).report(pushResult);
    }

    /**
     * {@link e} 类型消息交给父类处理，使用 ApplicationContext
     *
     * @param context
     * @param message
     */
    @Override
    public void a(Context context, e message) {
        super.a(context.getApplicationContext(), message);
    }


}
