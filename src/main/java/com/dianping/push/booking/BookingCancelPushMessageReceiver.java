/*
 * Responds to each received broadcast by playing the booking_cancel raw sound through
 * SoundPlayer.playRepeated with 1 as its last argument, ignoring intent contents.
 */
package com.dianping.push.booking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.dppos.R;
import com.dianping.utils.SoundPlayer;
import com.meituan.android.paladin.b;

public class BookingCancelPushMessageReceiver extends BroadcastReceiver {
    static {
        b.a("8258dd8c7eb32acc0f948ea16917c845");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SoundPlayer.getInstance().playRepeated(context, R.raw.booking_cancel, 1);
    }
}
