/*
 * Plays the relieved_code raw sound with a count of 1 through the shared SoundPlayer singleton
 * each time a broadcast arrives. Neither the action nor the extras of the intent are read.
 */
package com.dianping.push.relievedcode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.dppos.R;
import com.dianping.utils.SoundPlayer;
import com.meituan.android.paladin.b;

public class RelievedCodeReceiver extends BroadcastReceiver {
    static {
        b.a("d1a1431e588bae94b3570d2c4744a2ea");
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        SoundPlayer.getInstance().playRepeated(context, R.raw.relieved_code, 1);
    }
}
