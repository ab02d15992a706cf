/*
 * Receives in-app push broadcasts for one activity and asks InnerPushManager to show a banner on
 * it. The JSON message in the intent extra is parsed into a PushViewStyle. Message-center messages
 * are shown only on the main tab activity at index 0, and every other style is shown on whatever
 * activity registered the receiver.
 */
package com.dianping.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.base.activity.MerchantTabActivity;

public class AppInnerPushReceiver extends BroadcastReceiver {

    private Activity activity;

    static {
        com.meituan.android.paladin.b.a("");
    }

    public AppInnerPushReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Skips activities that are gone or finishing, since the banner would be attached to them.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        String jsonMsg = intent.getStringExtra("com.dianping.dppos.app.inner.push");

        PushViewStyle style = InnerPushManager.getInstance().parseStyle(jsonMsg);

        if (style == PushViewStyle.MESSAGE_CENTER) {
            // 如果是消息中心的消息，只在首页显示
            if (activity.getClass().getSimpleName().equals("MerchantMainActivity")
                    && activity instanceof MerchantTabActivity
                    && ((MerchantTabActivity) activity).getCurrentIndex() == 0) {
                InnerPushManager.getInstance().showPushView(activity, jsonMsg);
            }
        } else {
            InnerPushManager.getInstance().showPushView(activity, jsonMsg);
        }

    }
}
