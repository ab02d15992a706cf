/*
 * Plays the chike raw sound via SoundPlayer.playRepeated, with 1 as the last argument, for any
 * broadcast delivered, without inspecting the intent.
 */
package com.dianping.push.chike;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.dppos.R;
import com.dianping.utils.SoundPlayer;
import com.meituan.android.paladin.b;

public class ChikePushMessageReceiver extends BroadcastReceiver {
    static {
        b.a("d066619eafa342be4e0d827ec6d50d0d");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SoundPlayer.getInstance().playRepeated(context, R.raw.chike, 1);
    }
}
