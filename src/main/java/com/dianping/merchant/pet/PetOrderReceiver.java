/*
 * Plays the pet_order sound through the shared MediaPlayerManager each time a broadcast arrives,
 * without reading anything from the intent.
 */
package com.dianping.merchant.pet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.dppos.R;
import com.dianping.utils.MediaPlayerManager;
import com.meituan.android.paladin.b;

public class PetOrderReceiver extends BroadcastReceiver {
    static {
        b.a("897cfb663c2a706d2112b9a12604376f");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MediaPlayerManager.getInstance().startPlayRepeat(context,
                R.raw.pet_order, 1);
    }

}
