/*
 * Plays the flower_distribution raw sound through the shared SoundPlayer singleton, with a count
 * of 1, for every broadcast this receiver gets. The intent's action and extras are never read.
 */
package com.dianping.push.flower;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.dppos.R;
import com.dianping.utils.SoundPlayer;
import com.meituan.android.paladin.b;

/**
 * 鲜花配送推送消息接收
 */
public class FlowerDistributionPushMessageReceiver extends BroadcastReceiver {
    static {
        b.a("98f2abca32e62dde22d8dda7912d2b86");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //加载提示语
        SoundPlayer.getInstance().playRepeated(context, R.raw.flower_distribution, 1);
    }

}
