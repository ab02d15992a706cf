/*
 * Plays the parrot_im_message sound through the shared MediaPlayerManager each time a broadcast
 * arrives, without reading anything from the intent.
 */
package com.dianping.merchant.parrot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.dppos.R;
import com.dianping.utils.MediaPlayerManager;
import com.meituan.android.paladin.b;

public class ParrotIMPushMessageReceiver extends BroadcastReceiver {
    static {
        b.a("e1b880d9058a78fc21c4162644408026");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MediaPlayerManager.getInstance().startPlayRepeat(context, R.raw.parrot_im_message, 1);
    }
}
