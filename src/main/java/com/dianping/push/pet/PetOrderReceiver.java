/*
 * Plays the pet_order raw sound with a count of 1 through the shared SoundPlayer singleton
 * whenever a broadcast arrives. Neither the action nor the extras of the intent are read.
 */
package com.dianping.push.pet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.dppos.R;
import com.dianping.utils.SoundPlayer;
import com.meituan.android.paladin.b;

public class PetOrderReceiver extends BroadcastReceiver {
    static {
        b.a("b5284c10c005463c9aca6c4c53aed585");
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        SoundPlayer.getInstance().playRepeated(context, R.raw.pet_order, 1);
    }

}
