/*
 * Plays the ktv_notify raw sound with a count of 1 through the shared SoundPlayer singleton for
 * each broadcast received. Neither the action nor any extras of the intent are examined.
 */
package com.dianping.push.ktv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.dppos.R;
import com.dianping.utils.SoundPlayer;
import com.meituan.android.paladin.b;

public class KTVPushMessageReceiver extends BroadcastReceiver {
    static {
        b.a("a099329e8b72633f1e428ecb292ad819");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SoundPlayer.getInstance().playRepeated(context, R.raw.ktv_notify, 1);
    }

}
