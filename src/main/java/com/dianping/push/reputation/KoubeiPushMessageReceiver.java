/*
 * Picks one of two raw sounds by the broadcast action and plays it with a count of 1. The exact
 * GOOD action plays koubei_good_notify. Any other action delivered here plays koubei_bad_notify.
 */
package com.dianping.push.reputation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.dppos.R;
import com.dianping.utils.SoundPlayer;
import com.meituan.android.paladin.b;

public class KoubeiPushMessageReceiver extends BroadcastReceiver {
    static {
        b.a("ae6c4fb7c7c04448af900f54a2d1c6c9");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action must be non-null, because equals is called on it directly.
        String action = intent.getAction();
        //根据不同的推送类型播放不同的铃声
        if (action.equals("com.dianping.dpmerchant.action.push.KOUBEI.GOOD")) {
            SoundPlayer.getInstance().playRepeated(context, R.raw.koubei_good_notify, 1);
        } else {
            SoundPlayer.getInstance().playRepeated(context, R.raw.koubei_bad_notify, 1);
        }
    }
}
