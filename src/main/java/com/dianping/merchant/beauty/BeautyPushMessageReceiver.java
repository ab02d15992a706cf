/*
 * Plays the beauty_notify sound once per broadcast, whatever the intent carries.
 */
package com.dianping.merchant.beauty;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.dppos.R;
import com.dianping.utils.MediaPlayerManager;
import com.meituan.android.paladin.b;

/**
 * 美容订单下单提醒
 */
public class BeautyPushMessageReceiver extends BroadcastReceiver {

    static {
        b.a("ab5aaf58c08d83b35255aa985a81388c");
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The context and intent contents are not read apart from passing the context on.
        MediaPlayerManager.getInstance().startPlayRepeat(context, R.raw.beauty_notify, 1);
    }
}
