/*
 * Answers any broadcast by playing the relieved-code sound through the shared MediaPlayerManager,
 * with a repeat argument of 1. The intent's action and extras are ignored.
 */
package com.dianping.merchant.relievedcode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.dppos.R;
import com.dianping.utils.MediaPlayerManager;
import com.meituan.android.paladin.b;

public class RelievedCodeReceiver extends BroadcastReceiver {
    static {
        b.a("d3d68d2116c33b9afcb6266699fce0f6");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MediaPlayerManager.getInstance().startPlayRepeat(context, R.raw.relieved_code, 1);
    }
}
