/*
 * Plays the R.raw.auto_order_receiving sound through the shared MediaPlayerManager, passing 1 to
 * startPlayRepeat, on every broadcast received; nothing in the intent is read.
 */
package com.dianping.merchant.ecommerce;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.dppos.R;
import com.dianping.utils.MediaPlayerManager;
import com.meituan.android.paladin.b;

public class AutoOrderReceivingReceiver extends BroadcastReceiver {
    static {
        b.a("e2336a8420c774415ed1f43056069a20");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MediaPlayerManager.getInstance().startPlayRepeat(context, R.raw.auto_order_receiving, 1);
    }
}
