/*
 * Plays the auto_order_receiving raw sound on each received broadcast, calling
 * SoundPlayer.playRepeated with 1 as the final argument and leaving the intent unread.
 */
package com.dianping.push.ecommerce;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.dppos.R;
import com.dianping.utils.SoundPlayer;
import com.meituan.android.paladin.b;

public class AutoOrderReceivingReceiver extends BroadcastReceiver {
    static {
        b.a("d85844b69998cbfea1e0db8bfa9055f1");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SoundPlayer.getInstance().playRepeated(context, R.raw.auto_order_receiving, 1);
    }
}
