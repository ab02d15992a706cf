package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stands in for the Meizu push SDK's message receiver: the Meizu push service tells it the push
 * id (action "com.meizu.flyme.push.intent.REGISTER.FEEDBACK", extra "pushId") and hands it
 * messages (action "com.meizu.flyme.push.intent.MESSAGE", extra "message").
 */
public abstract class MzPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.meizu.flyme.push.intent.REGISTER.FEEDBACK".equals(intent.getAction())) {
            onRegister(context, intent.getStringExtra("pushId"));
        } else if ("com.meizu.flyme.push.intent.MESSAGE".equals(intent.getAction())) {
            onMessage(context, intent.getStringExtra("message"));
        }
    }

    public abstract void onRegister(Context context, String pushId);

    public abstract void onMessage(Context context, String message);
}
