/*
 * For every broadcast delivered, hands the entertainmentbooking raw sound and 1 to
 * SoundPlayer.playRepeated; the intent's action and extras are not examined.
 */
package com.dianping.push.entertainment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.dppos.R;
import com.dianping.utils.SoundPlayer;
import com.meituan.android.paladin.b;

public class EntertainmentBookingPushMessageReceiver extends BroadcastReceiver {
    static {
        b.a("43af09ce6f3380221ab2134442711b7a");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SoundPlayer.getInstance().playRepeated(context, R.raw.entertainmentbooking, 1);
    }
}
