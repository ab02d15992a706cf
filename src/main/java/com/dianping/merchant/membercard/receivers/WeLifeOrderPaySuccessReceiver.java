package com.dianping.merchant.membercard.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Closes an order screen once the order is paid: WeLifeOrderPaySuccessActivity sends the paid
 * broadcast when the user leaves it.
 */
public class WeLifeOrderPaySuccessReceiver extends BroadcastReceiver {

    private static final String ACTION_PAID = "com.dianping.merchant.membercard.startup.paid";

    private final Activity activity;

    public WeLifeOrderPaySuccessReceiver(Activity activity) {
        this.activity = activity;
    }

    public static IntentFilter getThisIntent() {
        return new IntentFilter(ACTION_PAID);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_PAID.equals(intent.getAction())) {
            activity.finish();
        }
    }
}
