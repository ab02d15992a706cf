/*
 * Plays the sport_gym raw sound when any broadcast arrives, passing 1 as the final argument to
 * SoundPlayer.playRepeated and ignoring the intent entirely.
 */
package com.dianping.push.fitness;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.dppos.R;
import com.dianping.utils.SoundPlayer;
import com.meituan.android.paladin.b;

public class FitnessPushMessageReceiver extends BroadcastReceiver {
    static {
        b.a("95e292fa74bb550fb4802079e452fd7c");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SoundPlayer.getInstance().playRepeated(context, R.raw.sport_gym, 1);
    }
}
