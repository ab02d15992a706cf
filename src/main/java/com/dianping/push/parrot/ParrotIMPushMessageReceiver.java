/*
 * Plays the parrot_im_message raw sound with a count of 1 through the shared SoundPlayer singleton
 * whenever a broadcast arrives. Neither the action nor the extras of the intent are read.
 */
package com.dianping.push.parrot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.dppos.R;
import com.dianping.utils.SoundPlayer;
import com.meituan.android.paladin.b;

public class ParrotIMPushMessageReceiver extends BroadcastReceiver {
    static {
        b.a("ea47b2de8c307b21e55e8cc26d03463c");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SoundPlayer.getInstance().playRepeated(context, R.raw.parrot_im_message, 1);
    }

}
