/*
 * Plays the short notification sound through the shared media player whenever a broadcast reaches
 * this receiver; nothing in the intent is read.
 */
package com.dianping.merchant.takeaway;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.dppos.R;
import com.dianping.utils.MediaPlayerManager;
import com.meituan.android.paladin.b;

public class WaiMaiPushMessageReceiver extends BroadcastReceiver {
    static {
        b.a("336daacd8a0793ff830d2da96f604baa");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MediaPlayerManager.getInstance().startPlay(context, R.raw.shortnotify);
    }
}
