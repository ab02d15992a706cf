/*
 * Plays the beauty_notify raw sound whenever any broadcast arrives, passing 1 as the last argument
 * to SoundPlayer.playRepeated; the intent is never read.
 */
package com.dianping.push.beauty;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.dppos.R;
import com.dianping.utils.SoundPlayer;
import com.meituan.android.paladin.b;

public class BeautyPushMessageReceiver extends BroadcastReceiver {
    static {
        b.a("b38e23f8189ecb3e1ee7e03f3cce5ebb");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SoundPlayer.getInstance().playRepeated(context, R.raw.beauty_notify, 1);
    }
}
