/*
 * Intercepts a tap on a push notification before passing control to HWPushDetailActivity. When the
 * intent has the app's click action and a "realIntent" extra, it reports the message in "jsonMsg"
 * as opened. It then rewrites the action and calls the parent onCreate. Any failure is logged, so
 * super.onCreate always runs.
 */
package com.dianping.push;

import android.content.Intent;
import android.os.Bundle;

import com.dianping.base.push.pushservice.HWPushDetailActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationClickReceiver extends HWPushDetailActivity {

    static {
        com.meituan.android.paladin.b.a("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            Intent tempIntent = getIntent();
            if ("com.dianping.push.CLICK_NOTIFICATION".equals(tempIntent.getAction())) {
                Intent realIntent = tempIntent.getParcelableExtra("realIntent");
                if (realIntent != null) {
                    // 上报点击
                    String jsonStr = tempIntent.getStringExtra("jsonMsg");
                    try {
                        // A malformed message only skips the report; other errors fall to the
                        // outer catch.
                        JSONObject json = new JSONObject(jsonStr);
                        String msgId = json.optString("pushmsgid");
                        // The id is reported even when "pushmsgid" is absent and optString returns
                        // "".
                        PushMessageHelper.reportPushOpened(msgId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The action is rewritten on every launch, whether or not the report branch ran, so
            // later getIntent() calls in the parent see the new action.
            tempIntent.setAction("com.dianping.dpmtpush.CLICK_NOTIFICATION");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Called after the interception so the parent handles the already-rewritten intent.
        super.onCreate(savedInstanceState);
    }
    
}
