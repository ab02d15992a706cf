/*
 * Whenever a broadcast reaches it, plays the application_for_refund raw sound through
 * SoundPlayer.playRepeated with 1 as its last argument, without reading the intent.
 */
package com.dianping.push.ecommerce;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.dppos.R;
import com.dianping.utils.SoundPlayer;
import com.meituan.android.paladin.b;

public class ApplicationForRefundReceiver extends BroadcastReceiver {
    static {
        b.a("678e9b8c43d54cb70191345fe9af77ff");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SoundPlayer.getInstance().playRepeated(context, R.raw.application_for_refund, 1);
    }
}
