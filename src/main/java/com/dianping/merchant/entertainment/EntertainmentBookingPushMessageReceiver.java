/*
 * Plays R.raw.entertainmentbooking through the shared MediaPlayerManager, passing 1 to
 * startPlayRepeat, each time a broadcast arrives; the intent's action and extras are ignored.
 */
package com.dianping.merchant.entertainment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.dppos.R;
import com.dianping.utils.MediaPlayerManager;
import com.meituan.android.paladin.b;

public class EntertainmentBookingPushMessageReceiver extends BroadcastReceiver {
    static {
        b.a("599b1df6fb6dc24a708d6b889b94c0aa");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MediaPlayerManager.getInstance().startPlayRepeat(context, R.raw.entertainmentbooking, 1);
    }
}
