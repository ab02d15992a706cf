/*
 * Receives pass-through push broadcasts and routes the message text by app state. While the app is
 * in the foreground it re-broadcasts the text within its own package for in-app display; in the
 * background it hands the text to PushMessageHelper. Other actions, or a null context, are
 * ignored.
 */
package com.dianping.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.utils.ProcessUtils;

/**
 * Description：透传消息接收
 */

public class PassThrougnMessageReceiver extends BroadcastReceiver {
    static {
        com.meituan.android.paladin.b.a("c98053ab823d3be58793a6cb82e626e7");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.dianping.dpmtpush.RECEIVE_PASS_THROUGH_MESSAGE".equals(intent.getAction())
                && context != null) {
            // This is null when the intent has no message extra, and it is forwarded as is in both
            // branches.
            String msg = intent.getStringExtra("message");
            if(!ProcessUtils.isAppInBackground(context)){
                // app in foreground: hand the message to the in-app push receiver
                Intent refreshUIIntent = new Intent("com.dianping.dppos.app.inner.push");
                refreshUIIntent.putExtra("com.dianping.dppos.app.inner.push", msg);
                // setPackage limits the re-broadcast to this app's own package.
                refreshUIIntent.setPackage(context.getPackageName());
                context.sendBroadcast(refreshUIIntent);
            } else {
                showMessage(context, msg);
            }
        }
    }

    private void showMessage(Context context, String msg){
        PushMessageHelper.handlePushMessage(context,msg,false);
    }
}
