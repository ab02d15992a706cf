/*
 * On every broadcast it receives, passes the booking raw sound and 1 to SoundPlayer.playRepeated;
 * neither action nor extras of the intent matter.
 */
package com.dianping.push.booking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.dppos.R;
import com.dianping.utils.SoundPlayer;
import com.meituan.android.paladin.b;

public class BookingPushMessageReceiver extends BroadcastReceiver {
    static {
        b.a("2effb34bfd9b86312de6959e47272178");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SoundPlayer.getInstance().playRepeated(context, R.raw.booking, 1);
    }
}
