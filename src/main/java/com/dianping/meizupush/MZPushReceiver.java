package com.dianping.meizupush;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.base.push.pushservice.PushMessageManager;
import com.dianping.base.push.pushservice.ThirdPartyTokenManager;
import com.dianping.base.push.pushservice.dp.impl3v8.PassThroughHandler;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the Meizu push service tells the app: the device's push id, kept as the Meizu channel's
 * token, and messages (JSON with "pushmsgid"), which are handed on once each: a pass-through
 * message to the app, any other as a notification.
 */
public class MZPushReceiver extends MzPushMessageReceiver {

    @Override
    public void onRegister(Context context, String pushId) {
        if (!TextUtils.isEmpty(pushId)) {
            ThirdPartyTokenManager.saveThirdToken(context, 6, pushId);
        }
    }

    @Override
    public void onMessage(Context context, String message) {
        try {
            JSONObject json = new JSONObject(message);
            String id = json.getString("pushmsgid");
            json.put("pushchannel", 6);
            if (PushMessageManager.getInstance(context).isDuplicate(id)) {
                return;
            }
            if (json.optInt("passthrough", 0) == 1) {
                PassThroughHandler.handle(context, json);
                PushMessageManager.getInstance(context).markReceived(id);
            } else {
                PushMessageManager.getInstance(context).handleMessage(json);
            }
        } catch (JSONException | RuntimeException e) {
            MeizuPush.loge("onMessage", e);
        }
    }
}
