package com.dianping.base.push.pushservice.dp.impl3v8;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * Hands a pass-through (silent) push message to the app: a broadcast, limited to the app, with
 * the message as its "message" extra.
 */
public class PassThroughHandler {

    public static final String ACTION = "com.dianping.dpmtpush.RECEIVE_PASS_THROUGH_MESSAGE";

    public static void handle(Context context, JSONObject message) {
        Intent intent = new Intent(ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("message", message.toString());
        context.sendBroadcast(intent);
    }
}
