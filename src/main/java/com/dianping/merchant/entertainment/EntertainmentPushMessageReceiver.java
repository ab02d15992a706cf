/*
 * Plays R.raw.ktv_notify through the shared MediaPlayerManager, passing 1 to startPlayRepeat,
 * whenever a broadcast arrives; the intent's action and extras are not examined.
 */
package com.dianping.merchant.entertainment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.dppos.R;
import com.dianping.utils.MediaPlayerManager;
import com.meituan.android.paladin.b;

public class EntertainmentPushMessageReceiver extends BroadcastReceiver {
    static {
        b.a("8294d64c68f1191d28528fabf1b0869c");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MediaPlayerManager.getInstance().startPlayRepeat(context, R.raw.ktv_notify, 1);
    }
}
