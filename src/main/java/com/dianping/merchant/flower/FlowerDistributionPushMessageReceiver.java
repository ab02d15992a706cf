/*
 * Plays R.raw.flower_distribution through the shared MediaPlayerManager, passing 1 to
 * startPlayRepeat, whenever this receiver gets a broadcast; the intent's contents are not used.
 */
package com.dianping.merchant.flower;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.dppos.R;
import com.dianping.utils.MediaPlayerManager;
import com.meituan.android.paladin.b;

public class FlowerDistributionPushMessageReceiver extends BroadcastReceiver {
    static {
        b.a("c6751a22a7c6f38af2eabe750135d0cb");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MediaPlayerManager.getInstance().startPlayRepeat(context, R.raw.flower_distribution, 1);
    }
}
