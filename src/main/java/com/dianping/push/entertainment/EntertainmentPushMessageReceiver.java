/*
 * Each broadcast it receives plays the ktv_notify raw sound by way of SoundPlayer.playRepeated
 * with 1 as the last argument, whatever the intent holds.
 */
package com.dianping.push.entertainment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.dppos.R;
import com.dianping.utils.SoundPlayer;
import com.meituan.android.paladin.b;

public class EntertainmentPushMessageReceiver extends BroadcastReceiver {
    static {
        b.a("fb799e5ad17e9f2f7234de74ddb84a15");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SoundPlayer.getInstance().playRepeated(context, R.raw.ktv_notify, 1);
    }
}
