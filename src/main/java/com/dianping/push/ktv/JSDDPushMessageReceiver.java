/*
 * Plays the ktv_jsdd_notify raw sound with a count of 1 through the shared SoundPlayer singleton
 * for each broadcast received. Neither the action nor any extras of the intent are examined.
 */
package com.dianping.push.ktv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.dppos.R;
import com.dianping.utils.SoundPlayer;
import com.meituan.android.paladin.b;

public class JSDDPushMessageReceiver extends BroadcastReceiver {
    static {
        b.a("76b1b68a8bc382284c677edcd0a4b4a9");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SoundPlayer.getInstance().playRepeated(context, R.raw.ktv_jsdd_notify, 1);

    }

}
