/*
 * Plays the ktv_notify raw sound for every broadcast this receiver gets, without reading the
 * intent.
 */
package com.dianping.merchant.ktv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.dppos.R;
import com.dianping.utils.MediaPlayerManager;
import com.meituan.android.paladin.b;

public class KTVPushMessageReceiver extends BroadcastReceiver {

    static {
        b.a("5d45356d8d1d279ac16f60f630e0b031");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // This is the same player call as the other receiver, and only the sound resource differs.
        MediaPlayerManager.getInstance().startPlayRepeat(context, R.raw.ktv_notify, 1);
    }
}
