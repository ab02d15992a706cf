/*
 * Plays the R.raw.application_for_refund sound through the shared MediaPlayerManager, passing 1 to
 * startPlayRepeat, whenever a broadcast reaches this receiver; the intent is not read.
 */
package com.dianping.merchant.ecommerce;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.dppos.R;
import com.dianping.utils.MediaPlayerManager;
import com.meituan.android.paladin.b;

public class ApplicationForRefundReceiver extends BroadcastReceiver {
    static {
        b.a("5c2023ee5a354c5158264c8982f113a5");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MediaPlayerManager.getInstance().startPlayRepeat(context, R.raw.application_for_refund, 1);
    }
}
